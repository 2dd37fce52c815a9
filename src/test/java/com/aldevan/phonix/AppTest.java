/*
 * Base for the screen tests. Before each test it takes the application Robolectric created, with
 * its engine and preferences, fakes a mobile network, registers the contacts provider and resets
 * NumpadFragment's statics. Subclasses reach states as a user would: they seed settings with
 * provision, sign in through the form, dial through InCallActivity, or write call-log rows
 * directly. They then read the result through text, toast and started.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.database.CallLog;
import com.aldevan.phonix.database.Contact;
import com.portsip.PortSipSdk;

import contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The app as the host starts it, with helpers that bring it to a state the way a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MyApplication app;
	protected PortSipSdk sdk;
	protected SharedPreferences prefs;
	protected ContactsStandIn contacts;

	@Before
	public void startHost() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		sdk = app.getPortSIPSDK();
		// The same file name LoginActivity builds from the package name, so seeded settings are
		// what the login reads.
		prefs = app.getSharedPreferences("com.aldevan.phonix_preferences", 0);
		Host.networks(false, true);
		contacts = Host.contacts();
		// Static fields outlive a single test in the same class loader, so the current line and
		// the balance are set back each time.
		NumpadFragment._CurrentlyLine = 0;
		NumpadFragment.bal = NumpadFragment.DEFAULT_BALANCE;
	}

	/** The settings an activation leaves, without a balance URL. */
	protected void provision() {
		prefs.edit().putString("brand", "Phonix").putString("sipserver", "127.0.0.1")
				.putString("sipport", "5060").putString("transport", "UDP").putString("currency", "USD")
				.putString("balurl", "").putBoolean("shown_one_time_form", true).commit();
	}

	/** Signs in through the login form and gives the main screen. */
	protected MainActivity signIn() throws Exception {
		Activity login = Host.open(new Intent(app, LoginActivity.class));
		type(login, R.id.etusername, "alice");
		type(login, R.id.etpwd, "secret");
		// The box starts unchecked in fresh preferences, so this click checks it, and sign-in
		// remembers the credentials and arms automatic sign-in.
		login.findViewById(R.id.remember).performClick();
		login.findViewById(R.id.btonline).performClick();
		Host.idle();
		// Returns the screen LoginActivity started. onRegistration starts MainActivity only on
		// success, so the cast holds only if registration answered during idle.
		return (MainActivity) Host.next(login);
	}

	/** Opens the call screen for an outgoing call, as the dial key does. */
	protected Activity dial(String number) throws Exception {
		return Host.open(new Intent(app, InCallActivity.class).putExtra("number", number).putExtra("type", "outgoing"));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Takes the next started intent off the queue, so a second call returns the one after it.
	 */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void logCall(String name, String number, long start, long end, String type) {
		CallLog log = new CallLog(app);
		log.openDatabase();
		log.insertRow(new Contact(name, 0, number, start, end, type));
		log.closeDatabase();
	}
}
