/*
 * Checks the main screen. Back steps from history and audio settings to their parent screens and
 * exits only on a second press from the dial pad. Update messages show a dialog and lead to
 * exactly one logout, and seeing wifi and mobile both connected also logs out. Quit ends every
 * line, unregisters and clears notifications.
 */
package com.aldevan.phonix;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Back navigation, the update message, a network change and quit. */
public class MainActivityTest extends AppTest {

	private Class<?> front(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content).getClass();
	}

	private static void back(MainActivity main) {
		main.onBackPressed();
		Host.idle();
	}

	@Test
	public void backGoesToTheParentScreenAndTwiceOnTheDialPadExits() throws Exception {
		// Resetting the static time of the last back press means the first press on the dial pad
		// can only warn, whatever an earlier test left there.
		ReflectionHelpers.setStaticField(MainActivity.class, "back_pressed", 0L);
		// A logged call gives the history screen a row to open for this number.
		logCall(null, "5551234", 1000, 0, "outgoing");
		MainActivity main = (MainActivity) Host.open(new Intent(app, MainActivity.class));
		main.loadHistoryFragment("5551234", "");
		Host.idle();
		back(main);
		assertEquals(CallHistory.class, front(main));
		back(main);
		assertEquals(NumpadFragment.class, front(main));
		main.loadAudioSettingFragment();
		Host.idle();
		back(main);
		assertEquals(SettingsFragment.class, front(main));
		back(main);
		assertEquals(NumpadFragment.class, front(main));

		// The first back on the dial pad only warns; a second press right after finishes the
		// activity.
		back(main);
		assertEquals("Press once again to exit!", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateMessageShowsItsContentsOrTheGenericAlertThenLogsOut() throws Exception {
		provision();
		MainActivity main = signIn();
		// A second main screen is opened and destroyed before the logout comes due, to show it
		// then starts nothing.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		// A message with contents shows their title and message in the alert.
		CommonUtilities.displayMessage(main, "[{\"contents\":{\"title\":\"Rates\",\"message\":\"New rates apply\"}}]");
		Host.idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rates", shadowOf(alert).getTitle().toString());
		assertEquals("New rates apply", shadowOf(alert).getMessage().toString());

		// An empty list falls back to the generic update alert.
		CommonUtilities.displayMessage(main, "[]");
		Host.idle();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update received", shadowOf(alert).getTitle().toString());
		assertEquals("Refreshing dialer setting...", shadowOf(alert).getMessage().toString());
		assertFalse(main.isFinishing());
		closed.pause().stop().destroy();

		// The logout is delayed, so the test sleeps 5.5 s before running pending work.
		Thread.sleep(5500);
		Host.idle();
		assertTrue(main.isFinishing());
		assertFalse(sdk.isRegistered());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		// one logout for both messages, none from the screen closed before it came due
		assertNull(started(main));
		assertNull(started(closed.get()));
	}

	@Test
	public void wifiAndMobileBothSeenConnectedResetTheFlagsAndLogOut() throws Exception {
		provision();
		MainActivity main = signIn();
		assertFalse(main.isFinishing());
		assertTrue(prefs.getBoolean("mobile", false));

		// Both networks seen as connected on resume set the saved wifi and mobile flags to false
		// and log out.
		Host.networks(true, true);
		MainActivity resumed = (MainActivity) Host.open(new Intent(app, MainActivity.class));
		assertFalse(prefs.getBoolean("wifi", true));
		assertFalse(prefs.getBoolean("mobile", true));
		assertFalse(sdk.isRegistered());
		assertTrue(resumed.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(resumed).getComponent().getClassName());
	}

	@Test
	public void quitEndsEveryLineUnregistersAndClearsNotifications() throws Exception {
		provision();
		MainActivity main = signIn();
		dial("5551234");
		long outgoing = app.getLines()[0].getSessionId();
		long ringing = sdk.incomingCall("5550000");
		Host.idle();
		assertTrue(app.getLines()[1].getRecvCallState());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification lets the test see quit clear it.
		notifications.createNotificationChannel(new NotificationChannel("calls", "Calls", NotificationManager.IMPORTANCE_LOW));
		notifications.notify(1, new Notification.Builder(app, "calls").setSmallIcon(R.drawable.ic_launcher_phone).build());

		main.quit();

		assertNull(sdk.getCall(outgoing));
		assertNull(sdk.getCall(ringing));
		// All eight lines must be idle after quit.
		for (int i = 0; i < 8; i++) {
			assertTrue(app.getLines()[i].isIdle());
		}
		assertFalse(sdk.isRegistered());
		assertFalse(app.isOnline());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(main.isFinishing());
	}
}
