package com.aldevan.phonix.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.aldevan.phonix.R;

public class SplashActivity extends Activity {
	public static final String SHOWN_ONE_TIME = "shown_one_time_form";
	private SharedPreferences prefs;
	private static final long TIMEOUT = 3000L;
	private final Handler handler = new Handler();

	/**
	 * onCreate set up the splash screen and clear all pending notifications
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name "<package>_preferences" in private mode is the one Android uses for
		// default shared preferences, so a flag written through PreferenceManager's defaults is
		// read here.
		prefs = getSharedPreferences(String.format("%s_preferences", getPackageName()), Activity.MODE_PRIVATE);
		NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancelAll();
		setContentView(R.layout.splash_screen);
	}

	/**
	 * onResume the activity and handle the showing of splash screen for a
	 * timeout by using handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Posted again on every resume and removed on pause; it runs on the main thread 3000 ms
		// later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Until SHOWN_ONE_TIME is stored as true, every launch goes to OpcodeActivity.
				// After that, launches go to LoginActivity with EXTRA_TEXT set to true.
				if (!prefs.getBoolean(SHOWN_ONE_TIME, false)) {
					startActivity(new Intent(SplashActivity.this, OpcodeActivity.class));
				} else {
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra(Intent.EXTRA_TEXT, true);
					startActivity(intent);
				}
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}

		}, TIMEOUT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

}
