/*
 * Static helpers that prepare the Robolectric host and drive its main looper. They register
 * ContactsStandIn as the contacts provider, fake the connectivity state, build activities from
 * intents, run pending main-thread work and start OperatorServer. Tests call open or next to reach
 * a screen, and then idle or waitFor after each action so that posted work and background replies
 * are processed.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;

import contacts.ContactsStandIn;
import operator.OperatorServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app when it runs here under Robolectric: the contacts stand-in, the
 * networks it sees, and the operator's servers (the stand-in, with the activation setting pointed
 * at it).
 */
public final class Host {

	private Host() {
	}

	public static ContactsStandIn contacts() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	/** Robolectric's own networks carry no type names, which MainActivity reads. */
	public static void networks(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = network(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
		NetworkInfo wifiInfo = network(cm, ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		// Wi-Fi wins when both are connected, and with neither, no network is active. For example,
		// networks(false, true) leaves mobile active and Wi-Fi listed but disconnected.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
	}

	private static NetworkInfo network(ConnectivityManager cm, int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// newInstance takes no name, so the private field is written directly.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(cm).setNetworkInfo(type, info);
		return info;
	}

	/** Runs what is due on the main thread now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread and background work go on until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Makes 200 tries of 50 ms each. When the condition never holds it simply returns, so the
		// caller's next step must notice.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly, because the class is loaded by that name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that the activity started last. */
	public static Activity next(Activity activity) throws ClassNotFoundException {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// is opened once.
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/** Starts the operator stand-in on a free port and points the app's activation at it. */
	public static OperatorServer operator() throws IOException {
		OperatorServer server = new OperatorServer(new File("stubs/operator/accounts.tsv"), 0);
		// Port 0 lets the server pick a port, and the property carries the one it got.
		System.setProperty("phonix.activation", "http://127.0.0.1:" + server.getPort());
		return server;
	}
}
