/*
 * Hosts the dialer's tabbed main screen and tears down its SIP session. A radio group of tabs
 * swaps the numpad, call log and settings into one content area, or opens the contact picker. Each
 * load method keeps one cached fragment instance and records it in frontFragment, which
 * onBackPressed, onResume and the tab listener read to decide what to show and which tab to check.
 * A picked contact's number is kept in number and passed to the numpad on the next onResume. A
 * broadcast receiver shows pushed messages and starts a DelayTimer whose callback logs out, and
 * logout and quit reset every line through the shared PortSipSdk.
 */
package com.aldevan.phonix.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.aldevan.phonix.AudioSettingFragment;
import com.aldevan.phonix.CallDetailHistory;
import com.aldevan.phonix.CallHistory;
import com.aldevan.phonix.MyApplication;
import com.aldevan.phonix.NumpadFragment;
import com.aldevan.phonix.R;
import com.aldevan.phonix.SettingsFragment;
import com.aldevan.phonix.WakeLocker;
import com.aldevan.phonix.util.DelayTimer;
import com.aldevan.phonix.util.FontStyle;
import com.aldevan.phonix.util.Line;
import com.aldevan.phonix.util.Session;
import com.google.android.gcm.GCMRegistrar;
import com.portsip.PortSipSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements DelayTimer.TimerCallbackInterface {

	public static boolean flag = false;
	final int MENU_QUIT = 0;
	Context mContext;
	PortSipSdk sdk;
	private MyApplication myApplication;
	NumpadFragment numpadFragment = null;
	CallDetailHistory historyFragment;
	CallHistory callLogFragment = null;
	SettingsFragment settingFragment = null;
	AudioSettingFragment audioSettingFragment = null;
	/**
	 * Holds the time of the last back press on the numpad, in milliseconds. It is static, so it
	 * outlives this activity instance.
	 */
	private static long back_pressed;
	View contentView = null;
	boolean gcmMsg = false;
	private static final int SELECT_CONTACT = 10;
	RadioGroup menuGroup;
	protected RadioButton tab_contacts;
	protected RadioButton tab_numpad;
	protected RadioButton tab_setting;
	protected RadioButton call_log;
	private SharedPreferences mpreferences;
	Fragment frontFragment;
	private static final Handler handler = new Handler();
	private Thread thread;
	Session session;
	private DelayTimer delay;
	FontStyle fontStyle;
	MyOnCheckChangeListen myCheckedChanged;
	String number;

	@Override
	protected void onDestroy() {
		// Any exception from these teardown steps is logged, so super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
			if (thread != null) {
				thread.interrupt();
			}
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainview);
		mContext = this;

		this.contentView = findViewById(R.id.content);
		fontStyle = new FontStyle(this);
		menuGroup = (RadioGroup) findViewById(R.id.tab_menu);
		tab_contacts = (RadioButton) findViewById(R.id.tab_contacts);
		tab_numpad = (RadioButton) findViewById(R.id.tab_numpad);
		call_log = (RadioButton) findViewById(R.id.call_log);
		tab_setting = (RadioButton) findViewById(R.id.tab_setting);

		tab_contacts.setTypeface(fontStyle.getPulSarjsWebFont());
		tab_numpad.setTypeface(fontStyle.getPulSarjsWebFont());
		call_log.setTypeface(fontStyle.getPulSarjsWebFont());
		tab_setting.setTypeface(fontStyle.getPulSarjsWebFont());

		// Uses the same file name as the default shared preferences, in private mode.
		mpreferences = getSharedPreferences(String.format("%s_preferences", getPackageName()), Context.MODE_PRIVATE);
		// The numpad is loaded before the tab listener is attached, so checking its tab here
		// triggers no listener.
		loadNumPadFragment();
		myApplication = (MyApplication) this.getApplicationContext();
		sdk = myApplication.getPortSIPSDK();
		myCheckedChanged = new MyOnCheckChangeListen();
		menuGroup.setOnCheckedChangeListener(myCheckedChanged);
		// Only senders holding this package's C2D_MESSAGE permission can deliver this broadcast.
		// The null scheduler makes onReceive run on the main thread.
		this.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.dolbees.light.acitivities.DISPLAY_MESSAGE"),
				getPackageName() + ".permission.C2D_MESSAGE", null);


	}

	@Override
	public void updateTime(long seconds) {
		// The DelayTimer runs on its own thread, so at the tick where seconds is 5 the logout is
		// posted to the handler instead of running on that thread.
		if (seconds == 5) {
			handler.post(new Runnable() {
				public void run() {
					logout(false);
				}
			});
		}
	}

	/**
	 * Shows a dialog whose Ok button only dismisses it.
	 */
	private void openAlert(String msg, String title) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Each broadcast holds the wake lock only while the alert is built. It also starts a
			// new timer thread, which later triggers logout through updateTime, and stops the
			// previous one; onDestroy stops the last.
			WakeLocker.acquire(getApplicationContext());
			if (thread != null) {
				thread.interrupt();
			}
			delay = new DelayTimer();
			delay.registerInterface(MainActivity.this);
			thread = new Thread(delay);
			thread.start();
			JSONObject contents = null;
			try {
				JSONArray jsonArray = new JSONArray(newMessage);
				// Only the contents of the last array element survive the loop. An empty array or
				// a parse failure leaves contents null, which shows the generic alert.
				for (int i = 0; i < jsonArray.length(); i++) {
					contents = jsonArray.getJSONObject(i).getJSONObject("contents");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (contents != null) {
				try {
					// If the contents object lacks message or title, this throws and no alert is
					// shown.
					openAlert(contents.getString("message"), contents.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("there is no meaasge");
				openAlert();
			}
			WakeLocker.release();

		}
	};

	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		alertDialogBuilder.setTitle("Update received");
		alertDialogBuilder.setMessage("Refreshing dialer setting...");

		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	@Override
	public void onBackPressed() {
		System.out.println("onback pressed ----------------" + frontFragment);
		// History returns to the call log and audio settings return to settings. On the numpad,
		// back handles exit; any other front fragment falls back to the numpad.
		if (frontFragment == historyFragment) {
			System.out.println("this is the history fragment");
			loadCallLogFragment();
		} else if (frontFragment == audioSettingFragment) {
			System.out.println("this is the audio setting fragment");
			loadSettingFragment();
		} else if (frontFragment == numpadFragment) {
			System.out.println("numpad fragment is true");
			// Exit needs two presses within 2000 ms: a press at 10000 and then one at 11500
			// passes, since 12000 > 11500. The time is stored after every press, so a late second
			// press starts a new window.
			if (back_pressed + 2000 > System.currentTimeMillis()) {
				MyApplication.isForgroundMode = false;
				super.onBackPressed();
			} else {
				Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
			}
			back_pressed = System.currentTimeMillis();
		} else {
			System.out.println("now loading  numpad fragment");
			loadNumPadFragment();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only the NUMBER of the first row at the picked URI is kept; onResume, which runs after
		// this on return, dials it.
		if (reqCode == SELECT_CONTACT) {
			if (resCode == RESULT_OK) {
				Uri contactUri = data.getData();
				String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

				Cursor cursor = getContentResolver()
						.query(contactUri, projection, null, null, null);
				cursor.moveToFirst();

				int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				number = cursor.getString(column);
				cursor.close();

			}
		}
	}

	@Override
	protected void onResume() {
		((MyApplication) this.getApplicationContext()).setMainActivity(this);
		// Marks the app as in the foreground while this activity is resumed. onPause, logout and
		// the exiting back press clear the flag.
		MyApplication.isForgroundMode = true;
		super.onResume();
		// A picked number is handed to the current numpad fragment, then a new NumpadFragment is
		// shown. The number is cleared so it is used once.
		if (number != null) {
			numpadFragment.dialPadNumber(number);
			numpadFragment = new NumpadFragment();
			frontFragment = numpadFragment;
			setChecked(R.id.tab_numpad);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, numpadFragment).commit();
			number = null;

		}
		// Re-checks the tab that matches the fragment currently in front.
		if (frontFragment == numpadFragment) {
			tab_numpad.setChecked(true);
		} else if (frontFragment == callLogFragment) {
			call_log.setChecked(true);
		} else if (frontFragment == settingFragment) {
			tab_setting.setChecked(true);
		}
		isConnectedNetwork();
		// When both flags are true, they are cleared and the session logs out; isConnectedNetwork
		// sets them just above.
		if (mpreferences.getBoolean("wifi", false) && mpreferences.getBoolean("mobile", false)) {
			mpreferences.edit().putBoolean("wifi", false).commit();
			mpreferences.edit().putBoolean("mobile", false).commit();
			logout(false);
		}

	}

	@Override
	protected void onPause() {
		((MyApplication) this.getApplicationContext()).setMainActivity(this);
		MyApplication.isForgroundMode = false;
		super.onPause();
	}

	public void isConnectedNetwork() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// This loop only sets the flags to true, once for each connected WIFI or MOBILE network;
		// clearing them happens in onResume.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
				mpreferences.edit().putBoolean("wifi", true).commit();
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
				mpreferences.edit().putBoolean("mobile", true).commit();
			}

		}
	}

	public void loadNumPadFragment() {
		if (numpadFragment == null) {
			numpadFragment = new NumpadFragment();
		}
		// frontFragment is set before setChecked, so the tab listener sees the numpad already in
		// front and does not load it again.
		frontFragment = numpadFragment;
		setChecked(R.id.tab_numpad);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, numpadFragment).commit();

	}

	public void loadCallLogFragment() {
		if (callLogFragment == null) {
			callLogFragment = new CallHistory();
		}
		setChecked(R.id.call_log);
		frontFragment = callLogFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, callLogFragment).commit();

	}

	public void loadAudioSettingFragment() {
		if (audioSettingFragment == null) {
			audioSettingFragment = new AudioSettingFragment();
		}
		// The audio settings page is shown under the settings tab.
		setChecked(R.id.tab_setting);
		frontFragment = audioSettingFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, audioSettingFragment).commit();
	}

	private void loadSettingFragment() {
		System.out.println("in seting frag");
		if (settingFragment == null) {
			settingFragment = new SettingsFragment();
		}
		setChecked(R.id.tab_setting);
		frontFragment = settingFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, settingFragment).commit();

	}

	NumpadFragment getNumpadFragment() {
		return numpadFragment;
	}

	public void loadHistoryFragment(String phoneNO, String callerName) {
		// The number and name are saved in the preferences, under keys taken from string
		// resources, before the history fragment is shown.
		mpreferences.edit().putString(getString(R.string.PHONE_NO_SEARCH), phoneNO).putString(getString(R.string.NAME_SEARCH), callerName).commit();
		System.out.println("phone no in MAIN ACTIVITY is " + mpreferences.getString(getString(R.string.PHONE_NO_SEARCH), ""));
		if (historyFragment == null) {
			System.out.println("going to call  call detail history");
			historyFragment = new CallDetailHistory();
		}
		setChecked(R.id.call_log);
		frontFragment = historyFragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content, historyFragment).commit();

	}

	/**
	 * Walks every line. Unanswered incoming calls are rejected with SIP 486 (Busy Here), active
	 * sessions are hung up, and every line is reset before the client unregisters.
	 */
	public void quit() {
		// The lines are torn down only while the client is online. Notifications are cancelled and
		// the activity finishes in either case.
		if (myApplication.isOnline()) {
			Line[] mLines = myApplication.getLines();
			// The loop indexes up to MAX_LINES, so getLines must return at least that many lines.
			for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
				if (mLines[i].getRecvCallState() == true) {
					sdk.rejectCall(mLines[i].getSessionId(), 486);
				} else if (mLines[i].getSessionState() == true) {
					sdk.hangUp(mLines[i].getSessionId());
				}
				mLines[i].reset();
			}
			myApplication.setOnlineState(false);
			sdk.unRegisterServer();
			sdk.DeleteCallManager();

		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		this.finish();

	}

	/**
	 * Maps tab checks to actions. Fragment tabs do nothing when their fragment is already in
	 * front, the contacts tab always opens the picker, and an unknown id throws.
	 */
	class MyOnCheckChangeListen implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.tab_numpad:
					if (frontFragment != numpadFragment) {
						loadNumPadFragment();
					}
					break;
				case R.id.tab_contacts:
					Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					// Setting the phone content type makes the picker return a phone row, which
					// has the NUMBER column onActivityResult reads.
					pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					startActivityForResult(pickContactIntent, SELECT_CONTACT);
					break;
				case R.id.call_log:
					if (frontFragment != callLogFragment) {
						loadCallLogFragment();
					}
					break;
				case R.id.tab_setting:
					if (frontFragment != settingFragment) {
						loadSettingFragment();
					}
					break;
				default:
					throw new UnsupportedOperationException("could not find fragment");
			}
		}
	}

	/**
	 * Checking a button fires the tab listener whenever the button's checked state changes.
	 */
	public void setChecked(int id) {
		RadioButton radioButton = (RadioButton) findViewById(id);
		radioButton.setChecked(true);
	}

	/**
	 * Does the same line teardown as quit, but without the online check, the notification clearing
	 * or the finish; logout calls it.
	 */
	private void offline() {
		Line[] mLines = myApplication.getLines();
		for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
			if (mLines[i].getRecvCallState() == true) {
				sdk.rejectCall(mLines[i].getSessionId(), 486);
			} else if (mLines[i].getSessionState() == true) {
				sdk.hangUp(mLines[i].getSessionId());
			}
			mLines[i].reset();
		}
		myApplication.setOnlineState(false);
		sdk.unRegisterServer();
		sdk.DeleteCallManager();
	}

	/**
	 * Logs out without auto-login, which starts LoginActivity and finishes this activity, and then
	 * starts OpcodeActivity.
	 */
	public void changeOpcode() {
		logout(false);
		startActivity(new Intent(this, OpcodeActivity.class));
	}

	/**
	 * The foreground flag is cleared and the lines are torn down first. Then autoLogin is saved
	 * under dolbees_havelogedin before LoginActivity opens.
	 */
	public void logout(boolean autoLogin) {
		MyApplication.isForgroundMode = false;
		offline();
		mpreferences.edit().putBoolean("dolbees_havelogedin", autoLogin).commit();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();

	}

}
