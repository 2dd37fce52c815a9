/*
 * Listens for phone state broadcasts. Going off-hook shows a toast and calls InCallActivity.hold,
 * and returning to idle shows a toast and calls InCallActivity.unhold.
 */
package com.aldevan.phonix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.aldevan.phonix.activities.InCallActivity;

public class IncommingCallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Without the state extra this is null and the equals calls throw; the catch below
			// only logs it.
			String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				// Incoming call
			}

			if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				// A phone call is active
				 Toast.makeText(context, "call on Hold", Toast.LENGTH_LONG).show();
				 InCallActivity.hold();
			}

			if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				// Call has ended
				Toast.makeText(context, "call unHold", Toast.LENGTH_LONG).show();
				InCallActivity.unhold();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
