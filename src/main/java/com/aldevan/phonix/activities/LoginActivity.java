/*
 * Fills the form from saved preferences. On sign-in it saves the credentials, sets the engine's
 * codecs and audio features from the codec settings, and then registers and waits. The screen
 * hooks itself into MyApplication before asking the engine, so the registration result comes back
 * through onRegistration, which opens MainActivity on success. The file name built here matches
 * the default preferences file that AudioSettingFragment writes, so both share the MEDIA_* keys.
 */
package com.aldevan.phonix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevan.phonix.MyApplication;
import com.aldevan.phonix.R;
import com.portsip.PortSipSdk;

/**
 * Signs in to the provisioned SIP server. The saved credentials fill the form; with
 * "dolbees_havelogedin" set they are used at once, without a tap.
 */
public class LoginActivity extends Activity {

	/**
	 * Each entry is a string resource used twice: as the preference key AudioSettingFragment
	 * stores and as the codec name handed to the engine.
	 */
	private static final int[] CODECS = { R.string.MEDIA_G729, R.string.MEDIA_PCMA,
			R.string.MEDIA_PCMU, R.string.MEDIA_GSM, R.string.MEDIA_G722, R.string.MEDIA_ILBC,
			R.string.MEDIA_AMR, R.string.MEDIA_AMRWB, R.string.MEDIA_SPEEX, R.string.MEDIA_SPEEXWB,
			R.string.MEDIA_ISACWB, R.string.MEDIA_ISACSWB, R.string.MEDIA_OPUS };
	private static final int[] AUDIO_FEATURES = { R.string.MEDIA_VAD, R.string.MEDIA_AEC,
			R.string.MEDIA_CNG, R.string.MEDIA_AGC, R.string.MEDIA_ANS };

	private SharedPreferences prefs;
	private MyApplication myApp;
	private EditText etUsername, etPassword;
	private CheckBox remember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginview);
		prefs = getSharedPreferences(String.format("%s_preferences", getPackageName()),
				Context.MODE_PRIVATE);
		myApp = (MyApplication) getApplicationContext();
		etUsername = (EditText) findViewById(R.id.etusername);
		etPassword = (EditText) findViewById(R.id.etpwd);
		remember = (CheckBox) findViewById(R.id.remember);
		Button login = (Button) findViewById(R.id.btonline);

		etUsername.setText(prefs.getString(getString(R.string.str_username), ""));
		etPassword.setText(prefs.getString(getString(R.string.str_password), ""));
		remember.setChecked(prefs.getBoolean(getString(R.string.str_remember), false));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// The fields are filled only from remembered credentials, so the automatic sign-in needs
		// both the flag and a remembered user and password.
		if (prefs.getBoolean("dolbees_havelogedin", false)
				&& etUsername.getText().length() > 0 && etPassword.getText().length() > 0) {
			login();
		}
	}

	@Override
	protected void onDestroy() {
		myApp.setLoginActivity(null);
		super.onDestroy();
	}

	private void login() {
		String user = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (user.length() == 0 || password.length() == 0) {
			showTips("Please enter user name and password");
			return;
		}
		// These two keys are written on every sign-in. Only the remembered form fields depend on
		// the checkbox.
		SharedPreferences.Editor editor = prefs.edit().putString("logged_in_user", user)
				.putString("passwrd", password);
		if (remember.isChecked()) {
			editor.putString(getString(R.string.str_username), user)
					.putString(getString(R.string.str_password), password)
					.putBoolean(getString(R.string.str_remember), true);
		} else {
			editor.putString(getString(R.string.str_username), "")
					.putString(getString(R.string.str_password), "")
					.putBoolean(getString(R.string.str_remember), false);
		}
		editor.commit();

		PortSipSdk sdk = myApp.getPortSIPSDK();
		// The codec list is rebuilt from scratch, so unchecked or never-set codecs (default false)
		// are left out. Features, by contrast, are each set on or off explicitly.
		sdk.clearAudioCodecs();
		for (int codec : CODECS) {
			if (prefs.getBoolean(getString(codec), false)) {
				sdk.addAudioCodec(getString(codec));
			}
		}
		for (int feature : AUDIO_FEATURES) {
			sdk.setAudioFeature(getString(feature), prefs.getBoolean(getString(feature), false));
		}

		int port;
		try {
			// A missing or non-numeric port, such as the empty default, becomes 0. Surrounding
			// spaces are trimmed first, so " 5060 " gives 5060.
			port = Integer.parseInt(prefs.getString("sipport", "").trim());
		} catch (NumberFormatException e) {
			port = 0;
		}
		myApp.setLoginActivity(this);
		// registerServer runs only when setUser returned 0. Either nonzero result unhooks the
		// screen, so no late event reaches it.
		if (sdk.setUser(user, password, prefs.getString("sipserver", ""), port,
				prefs.getString("transport", "")) != 0 || sdk.registerServer() != 0) {
			myApp.setLoginActivity(null);
			showTips("Login failed");
		}
	}

	/** The engine's answer to the registration that login sent. */
	public void onRegistration(boolean success) {
		myApp.setLoginActivity(null);
		if (!success) {
			showTips("Login failed");
			return;
		}
		// Automatic sign-in is armed only after a successful sign-in and follows the checkbox, so
		// signing in unchecked turns it off.
		prefs.edit().putBoolean("dolbees_havelogedin", remember.isChecked()).commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void showTips(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
