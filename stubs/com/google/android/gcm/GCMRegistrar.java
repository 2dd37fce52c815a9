package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the push client library, which no registry serves. The app only calls onDestroy
 * when its main screen closes; with no push registration kept here, there is nothing to release.
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void onDestroy(Context context) {
	}
}
