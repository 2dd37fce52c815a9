/*
 * Walks one user path end to end and prints each screen instead of asserting. show writes the
 * title and the visible texts, and Host moves on by opening the activity each screen started.
 * Between steps the test runs the main looper, waits on a condition or sleeps, so that delayed
 * starts and background replies have happened before the next screen is read.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import contacts.ContactsStandIn;
import operator.OperatorServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here, with Robolectric as its Android host: from the manifest's launcher
 * activity through opcode entry, login, the dial pad, a call, the call log and a call's detail,
 * printing each screen's texts. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		OperatorServer operator = Host.operator();
		Host.networks(false, true);
		ContactsStandIn contacts = Host.contacts();
		contacts.addContact("Alice Example", "5551234", null);
		Context app = RuntimeEnvironment.getApplication();

		Activity screen = show(Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		// Runs main-thread work posted up to 3 s ahead, so the launcher screen has started its
		// successor.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen = show(Host.next(screen));

		((EditText) screen.findViewById(R.id.opcode)).setText("1234");
		screen.findViewById(R.id.opcode_ok).performClick();
		final Activity opcode = screen;
		// Keeps running the looper until the opcode screen has finished, so the screen it started
		// is on the queue.
		Host.waitFor(() -> opcode.isFinishing());
		screen = show(Host.next(screen));

		((EditText) screen.findViewById(R.id.etusername)).setText("alice");
		((EditText) screen.findViewById(R.id.etpwd)).setText("secret");
		screen.findViewById(R.id.btonline).performClick();
		Host.idle();
		screen = Host.next(screen);
		final TextView balance = (TextView) screen.findViewById(R.id.balance);
		// Waits until the balance text no longer shows NumpadFragment.DEFAULT_BALANCE before
		// printing the main screen.
		Host.waitFor(() -> !balance.getText().toString().contains(NumpadFragment.DEFAULT_BALANCE));
		Activity main = show(screen);

		((EditText) main.findViewById(R.id.etsipaddress)).setText("555 1234");
		main.findViewById(R.id.tv_dial).performClick();
		screen = show(Host.next(main));
		Thread.sleep(1000);
		screen.findViewById(R.id.hang).performClick();
		Host.idle();

		main.findViewById(R.id.call_log).performClick();
		Host.idle();
		show(main);
		main.findViewById(R.id.imgDetailHIstoryButton).performClick();
		Host.idle();
		show(main);
		operator.stop();
	}

	private static Activity show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + " ==");
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println(texts.toString().trim());
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden group hides everything in it, so its whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button extend TextView, so their texts are printed too.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Only non-empty texts are appended, each followed by " | ". The final trim removes
			// only the last space, so the output ends in " |".
			texts.append(text.length() > 0 ? text : "").append(text.length() > 0 ? " | " : "");
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
