/*
 * Signs in against the provisioned server and checks what login stores and applies. That covers
 * the saved user and password, the logged-in flag, and the audio codec and feature flags passed to
 * the engine. It also covers the form staying open on an empty field or a failed registration, and
 * automatic login from remembered credentials.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Intent;

import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.*;

/** Login, and the codec flags that login applies to the engine. */
public class LoginTest extends AppTest {

	@Test
	public void loginRegistersWithTheProvisionedServerAppliesCodecsAndOpensMain() throws Exception {
		provision();
		// Only codecs and features stored as true reach the engine; G729, set false, is left out
		// of the engine's codec set.
		prefs.edit().putBoolean(app.getString(R.string.MEDIA_PCMU), true)
				.putBoolean(app.getString(R.string.MEDIA_G729), false)
				.putBoolean(app.getString(R.string.MEDIA_OPUS), true)
				.putBoolean(app.getString(R.string.MEDIA_VAD), true).commit();

		MainActivity main = signIn();

		assertTrue(sdk.isRegistered());
		assertTrue(app.isOnline());
		assertEquals("alice", prefs.getString("logged_in_user", null));
		assertEquals("secret", prefs.getString("passwrd", null));
		assertEquals("alice", prefs.getString(app.getString(R.string.str_username), null));
		assertTrue(prefs.getBoolean("dolbees_havelogedin", false));
		assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.MEDIA_PCMU), app.getString(R.string.MEDIA_OPUS))),
				sdk.getAudioCodecs());
		assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.MEDIA_VAD))), sdk.getAudioFeatures());
		assertEquals("Ready (alice)", text(main, R.id.call_status));
	}

	@Test
	public void emptyFieldOrRefusedRegistrationKeepsTheForm() throws Exception {
		provision();
		Activity login = Host.open(new Intent(app, LoginActivity.class));
		type(login, R.id.etusername, "alice");
		click(login, R.id.btonline);
		// With the password still empty, the form shows a tip and neither starts a screen nor
		// saves a user.
		assertEquals("Please enter user name and password", toast());
		assertNull(started(login));
		assertNull(prefs.getString("logged_in_user", null));

		// An empty SIP port makes registration fail.
		prefs.edit().putString("sipport", "").commit();
		// With both fields filled, the form passes its check and fails only at registration.
		type(login, R.id.etpwd, "secret");
		click(login, R.id.btonline);
		assertEquals("Login failed", toast());
		assertFalse(app.isOnline());
		assertNull(started(login));
	}

	@Test
	public void savedCredentialsWithAutoLoginSignInWithoutATap() throws Exception {
		provision();
		// The remember flag plus the logged-in flag make the login screen go straight to main as
		// bob.
		prefs.edit().putString(app.getString(R.string.str_username), "bob")
				.putString(app.getString(R.string.str_password), "hunter2")
				.putBoolean(app.getString(R.string.str_remember), true)
				.putBoolean("dolbees_havelogedin", true).commit();
		Activity login = Host.open(new Intent(app, LoginActivity.class));
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("bob", prefs.getString("logged_in_user", null));

		// Without the logged-in flag the form stays open, prefilled with the saved name.
		prefs.edit().putBoolean("dolbees_havelogedin", false).commit();
		login = Host.open(new Intent(app, LoginActivity.class));
		assertNull(started(login));
		assertEquals("bob", text(login, R.id.etusername));
	}
}
