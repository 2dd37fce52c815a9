/*
 * Drives a phone-style dial pad: key presses edit a number field, play local DTMF tones through a
 * main-thread handler, and during an active call also send DTMF to the SIP session. The dial key
 * starts an in-call screen, and a conference checkbox merges or splits the app's call lines
 * through the SIP SDK. While resumed, a connectivity receiver flips the app's online flag and
 * calls setStatus. setStatus builds a balance URL from shared preferences and hands it to a
 * background POST task, whose reply is written to the balance view. Several views and values are
 * static, so they are shared across fragment instances.
 */
package com.aldevan.phonix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.util.DailPadNumber;
import com.aldevan.phonix.util.FontStyle;
import com.aldevan.phonix.util.Line;
import com.aldevan.phonix.util.Session;
import com.portsip.PortSipSdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({"InflateParams", "HandlerLeak"})
@SuppressWarnings("deprecation")
public class NumpadFragment extends Fragment implements DailPadNumber {

	private TableLayout dialerPad;
	/* Volume passed to the DTMF tone generator */
	private static final int TONE_RELATIVE_VOLUME = 300;
	/* Interval in ms to play DTMF tone when emulating key press */
	private static final int DTMF_DURATION_MS = 120;

	// Index of the call line that keypad DTMF goes to; the conference toggle also uses it to leave
	// that line un-held when splitting calls.
	public static int _CurrentlyLine = 0;

	// These views are static, so they point at the views of the most recently created fragment
	// view.
	public static TextView status;
	public static TextView balance;
	private TextView tv_dial;
	public static TextView tv_zero, tv_plus;
	private EditText etSipNum;
	public static CheckBox cbSendSdp, cbConfrence, cbsendVideo, cbrecVideo;
	// Set once per onCreate from the system "DTMF tone when dialing" setting; playTone returns at
	// once while it is false.
	private static boolean mDTMFToneEnabled;

	private static final int PLAY_TONE = 1;

	public final static String DEFAULT_BALANCE = "--.--";
	private static Toast toast;

	Uri notification;
	Ringtone tone;

	// Holds a number passed in through dialPadNumber until the next onCreateView shows it in the
	// field and clears it, so each number is shown once.
	private static String contactNumber;

	private MyApplication myApp;
	private MyItemClickListener myItemClickListener;

	SharedPreferences prefs;

	private ToneGenerator mToneGenerator;
	// Guards mToneGenerator, because onDestroy releases it while playTone may be using it.
	private Object mToneGeneratorLock = new Object();
	private static final HashMap<Character, Integer> mToneMap = new HashMap<Character, Integer>();

	private Context context = null;

	private Button one, two, three, four, five, six, seven, eight, nine, star,
			sharp;
	private ImageButton ibEditdelete, contactBook;
	private TableRow dial;
	FrameLayout zero;

	public final static int SELECT_CONTACT = 10;

	FontStyle fontStyle;
	public static TextView tv_title_dialpad, txtips;
	BroadcastReceiver bReceiver;
	PortSipSdk mPortSipSdk;

	static {
		mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
		mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
		mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
		mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
		mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
		mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
		mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
		mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
		mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
		mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
		mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
		mToneMap.put('*', ToneGenerator.TONE_DTMF_S);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing setting reads as 1, so tones are on unless the system turns them off.
			mDTMFToneEnabled = Settings.System.getInt(getActivity()
					.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING,
					1) == 1;
			// A generator is made only if tones are on and none exists yet, and hardware volume
			// keys are pointed at the DTMF stream to match.
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a denied settings read or a failed generator, turns local tones
			// off instead of crashing the fragment.
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
	}

	// Plays a tone for DTMF_DURATION_MS only if tones are enabled, the ringer is in normal mode,
	// and the generator still exists.
	private void playTone(int tone) {
		if (!mDTMFToneEnabled)
			return;

		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE))
			return;
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null)
				return;
			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}
	}

	// Key handlers queue PLAY_TONE messages here, so each tone starts on the main thread after the
	// click handler returns; any exception during playback is swallowed.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case PLAY_TONE:
					Integer tone_id = (Integer) msg.obj;
					if (tone_id != null)
						playTone(tone_id.intValue());
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String description = intent.getStringExtra("description");
			if (description.equals("online")) {
				setStatus();
				setBalance(bal);
			}
			if (description.equals("offline")) {
				setStatus();
				setBalance(DEFAULT_BALANCE);
			}
		}
	};

	// Last balance text. It is static, so a new fragment instance shows the previous value in
	// onResume until a fresh fetch replaces it.
	public static String bal = DEFAULT_BALANCE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		context = getActivity();
		fontStyle = new FontStyle(getActivity());
		// Reads the app's default shared-preferences file, which holds the brand title, login,
		// balance URL parts and currency used below.
		prefs = getActivity().getSharedPreferences(
				String.format("%s_preferences", getActivity().getPackageName()),
				Context.MODE_PRIVATE);

		myApp = ((MyApplication) context.getApplicationContext());
		mPortSipSdk = myApp.getPortSIPSDK();

		View view1 = inflater.inflate(R.layout.numpad_fragment, null);

		notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		tone = RingtoneManager.getRingtone(getActivity(), notification);

		tv_zero = (TextView) view1.findViewById(R.id.tv_zero);
		tv_plus = (TextView) view1.findViewById(R.id.tv_plus);
		ibEditdelete = (ImageButton) view1.findViewById(R.id.ibEditdelete);
		balance = (TextView) view1.findViewById(R.id.balance);
		status = (TextView) view1.findViewById(R.id.call_status);
		tv_dial = (TextView) view1.findViewById(R.id.tv_dial);

		dialerPad = (TableLayout) view1.findViewById(R.id.dialer_pad);

		tv_title_dialpad = (TextView) view1.findViewById(R.id.tv_title_dialpad);
		tv_title_dialpad.setText(prefs.getString("brand", ""));

		etSipNum = (EditText) view1.findViewById(R.id.etsipaddress);
		// Returning true consumes every touch, so the field is edited only through the pad buttons
		// and the cursor stays where setSelection puts it.
		etSipNum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		etSipNum.setText(contactNumber);
		contactNumber = null;
		cbSendSdp = (CheckBox) view1.findViewById(R.id.sendSdp);
		cbConfrence = (CheckBox) view1.findViewById(R.id.conference);
		cbsendVideo = (CheckBox) view1.findViewById(R.id.sendVideo);
		cbrecVideo = (CheckBox) view1.findViewById(R.id.acceptVideo);

		dial = (TableRow) view1.findViewById(R.id.dial);
		zero = (FrameLayout) view1.findViewById(R.id.zero);

		one = (Button) view1.findViewById(R.id.one);
		two = (Button) view1.findViewById(R.id.two);
		three = (Button) view1.findViewById(R.id.three);
		four = (Button) view1.findViewById(R.id.four);
		five = (Button) view1.findViewById(R.id.five);
		six = (Button) view1.findViewById(R.id.six);
		seven = (Button) view1.findViewById(R.id.seven);
		eight = (Button) view1.findViewById(R.id.eight);
		nine = (Button) view1.findViewById(R.id.nine);
		star = (Button) view1.findViewById(R.id.star);
		sharp = (Button) view1.findViewById(R.id.sharp);

		one.setTypeface(fontStyle.getCaviarDreamsFont());
		two.setTypeface(fontStyle.getCaviarDreamsFont());
		three.setTypeface(fontStyle.getCaviarDreamsFont());
		four.setTypeface(fontStyle.getCaviarDreamsFont());
		five.setTypeface(fontStyle.getCaviarDreamsFont());
		six.setTypeface(fontStyle.getCaviarDreamsFont());
		seven.setTypeface(fontStyle.getCaviarDreamsFont());
		eight.setTypeface(fontStyle.getCaviarDreamsFont());
		nine.setTypeface(fontStyle.getCaviarDreamsFont());
		star.setTypeface(fontStyle.getCaviarDreamsFont());
		sharp.setTypeface(fontStyle.getCaviarDreamsFont());
		tv_zero.setTypeface(fontStyle.getCaviarDreamsFont());
		tv_plus.setTypeface(fontStyle.getCaviarDreamsFont());
		etSipNum.setTypeface(fontStyle.getCaviarDreamsFont());
		tv_title_dialpad.setTypeface(fontStyle.getCaviarDreamsFont());
		status.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		balance.setTypeface(fontStyle.getCaviarDreamsBoldFont());

		etSipNum.setCursorVisible(true);
		zero.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing zero inserts '+' at the cursor while the text is at most 17
				// characters, so the field tops out at 18, the same cap the digit keys use.
				if (etSipNum.getText().length() <= 17) {

					int addNumPosition = etSipNum.getSelectionStart();
					StringBuffer buffer = new StringBuffer(etSipNum.getText().toString());
					if (addNumPosition >= 0) {
						buffer.insert(addNumPosition, '+');
						etSipNum.setText(buffer.toString());
						etSipNum.setSelection(addNumPosition + 1);
					}
				}
				// The tone for the long press is queued even when the field is full and no '+' is
				// inserted.
				Message msg = mHandler.obtainMessage(PLAY_TONE,
						ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);
				return true;
			}
		});

		// A long press on delete clears the whole number; a short press goes through
		// MyItemClickListener and removes one character.
		ibEditdelete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				etSipNum.setText("");
				return true;
			}
		});

		myItemClickListener = new MyItemClickListener();
		tv_dial.setOnClickListener(myItemClickListener);
		ibEditdelete.setOnClickListener(myItemClickListener);
		zero.setOnClickListener(myItemClickListener);

		cbConfrence.setChecked(myApp.isConference());
		cbConfrence.setOnCheckedChangeListener(new ConferenceBoxOnChange());

		// Gives every child of every table row the shared click listener; each child of dialerPad
		// is cast to TableRow.
		setTableItemClickListener(dialerPad, myItemClickListener);

		// Built here but registered only in onResume: no active network, or one that is not
		// available, counts as disconnected.
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				if (info != null) {
					if (info.isAvailable()) {
						connected();
					} else {
						disconnected();
					}
				} else {
					disconnected();
				}
			}
		};
		return view1;

	}

	// Handles the contact picker reply for SELECT_CONTACT: queries the picked row's Phone.NUMBER
	// and copies it into the number field unchanged.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_CONTACT && resultCode == Activity.RESULT_OK) {
			Uri contactUri = data.getData();
			String[] projection = { Phone.NUMBER };
			Cursor cursor = getActivity().getContentResolver().query(
					contactUri, projection, null, null, null);
			// Only the first row of the result is read.
			cursor.moveToFirst();
			int column = cursor.getColumnIndex(Phone.NUMBER);
			String number = cursor.getString(column);
			cursor.close();
			etSipNum.setText(number);
		}
	}

	void switchVisability(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	// While offline, the box is forced back to unchecked. Checking it creates a conference and
	// joins every active line. Unchecking holds every active line except _CurrentlyLine and
	// destroys the conference.
	private class ConferenceBoxOnChange implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (myApp.isOnline() == false) {
				showTips("Not register, please regist at first.");
				buttonView.setChecked(false);
				myApp.setConfrenceMode(false);
			} else {
				// Lines already on hold are skipped, and the current line is left active so the
				// user stays connected to one party.
				if (isChecked == false) {
					myApp.setConfrenceMode(false);
					Line[] sessions = myApp.getLines();
					for (int i = 0; i < MyApplication.MAX_LINES; i++) {
						if ((sessions[i].getSessionState())
								&& (!sessions[i].getHoldState())) {
							if (i != NumpadFragment._CurrentlyLine) {
								mPortSipSdk.hold(sessions[i].getSessionId());
								sessions[i].setHoldState(true);
							}
						}
					}
					mPortSipSdk.destroyConference();
					showTips("Taken off Conference");

				} else {

					// The SDK gets resolution value 2 together with the remote surface view from
					// MyApplication.
					int videoResolution =2;
					
					int rt = mPortSipSdk.createConference(
							myApp.getRemoteSurfaceView(), videoResolution, true);
					// A return of 0 is treated as success; any other value unchecks the box and
					// leaves conference mode off.
					if (rt == 0) {
						showTips("Make conference succeeded");
						Line[] sessions = myApp.getLines();
						for (int i = 0; i < MyApplication.MAX_LINES; i++) {
							if (sessions[i].getSessionState()) {
								if (sessions[i].getHoldState()) {
									mPortSipSdk.unHold(sessions[i]
											.getSessionId());
								}
								mPortSipSdk.joinToConference(sessions[i]
										.getSessionId());
								sessions[i].setHoldState(false);
							}
						}
						myApp.setConfrenceMode(true);
					} else {
						showTips("Failed to create conference");
						myApp.setConfrenceMode(false);
						buttonView.setChecked(false);
					}
				}
			}
		}
	}

	private void setTableItemClickListener(TableLayout table,
			View.OnClickListener clickListener) {
		final int row = table.getChildCount();
		for (int i = 0; i < row; i++) {
			TableRow tableRow = (TableRow) table.getChildAt(i);
			final int line = tableRow.getChildCount();
			for (int index = 0; index < line; ++index) {
				View view = tableRow.getChildAt(index);
				view.setOnClickListener(myItemClickListener);

			}
		}
	}

	// Keeps the last toast in the static field so killToast can cancel it when the fragment
	// pauses.
	void showTips(String tips) {
		toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
		toast.show();
	}

	void killToast() {
		if (toast != null)
			toast.cancel();
	}

	// Shows the cached balance first, then setStatus may start a fresh fetch; the receiver
	// registered here must be unregistered in onPause to keep them paired.
	@Override
	public void onResume() {
		getActivity().setTitle(getString(R.string.dialpad_frag));
		setBalance(bal);
		setStatus();
		IntentFilter mIntentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(bReceiver, mIntentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		killToast();
		context.unregisterReceiver(bReceiver);
	}

	/** The tone generator made in onCreate is released; the next onCreate makes a new one. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	// A null balance is shown as " Error"; every value is shown with one leading space.
	private void setBalance(String balance) {
		if (balance != null) {
			NumpadFragment.balance.setText(" "
					+ balance);
		} else {
			NumpadFragment.balance.setText(" Error");
		}
	}

	// Online: shows "Ready (user)" and, when a balance URL is set, builds it as
	// balurl?userKey=user&passwordKey=password&const1&const2. For example, keys u and p with user
	// bob and password pw give "balurl?u=bob&p=pw&...". Offline: shows "disconnected" and the
	// default balance.
	private void setStatus() {
		String balurl = null;
		String final_balurl = null;
		if (myApp.isOnline()) {

			status.setText("Ready (" + prefs.getString("logged_in_user","username") +")");
			// An empty balurl preference skips the whole query build, so final_balurl stays null
			// and no fetch happens below.
			if(!prefs.getString("balurl","balurl").equals("")){
			 balurl = prefs.getString("balurl","balurl") + "?";
			 final_balurl = balurl;
			// getString is given non-null defaults here, so these checks pass unless a null was
			// stored.
			if (prefs.getString("logged_in_user","username")!= null) {
				String s1 = prefs.getString("user","user") + "="
						+ prefs.getString("logged_in_user","username");
				balurl += s1;
			}

			if (prefs.getString("passwrd", "password") != null){
				String s2 = "&" + prefs.getString("password", "user") + "="
						+ prefs.getString("passwrd", "password");
				balurl += s2;
			}

			if (!prefs.getString("const1", "1").equals("")){
				String s3 = "&" + prefs.getString("const1", "const1");
						balurl += s3;
			}

			if (!prefs.getString("const2", "2").equals("")){
				String s3 = "&" + prefs.getString("const2", "const2");
						balurl += s3;
			}
			}
			// A "/" user key means the user name is appended as a path segment
			if (prefs.getString("user", "").equals("/")){
			// This form replaces the query built above with balurl + "/" + the saved user name,
			// and the string has no '?' for FetchFromURL to split.
			balurl = prefs.getString("balurl","balurl") + "/"+ prefs.getString(getString(R.string.str_username), "");
			System.out.println("the balance url is "+balurl);

			}
			// A fetch starts only when a base URL was set and it differs from one fixed address;
			// otherwise the default balance text is shown.
			if(final_balurl!=null && !final_balurl.equals("http://lic.example/balance.php?")){
			// Every whitespace character is removed before the request, for example "a b?x=1 "
			// becomes "ab?x=1".
			new FetchFromURL().execute(balurl.replaceAll("\\s", ""));
			}
			else{
				balance.setText(DEFAULT_BALANCE);
			}

		} else {
			status.setText("disconnected");
			balance.setText(DEFAULT_BALANCE);
		}
	}

	private void startMediaRecord(String fileName) {
		if (myApp.isOnline()) {
			SharedPreferences mpreferences = context
					.getSharedPreferences(
							String.format("%s_preferences",
									context.getPackageName()),
							Context.MODE_PRIVATE);
			String filePath = mpreferences.getString(
					getString(R.string.str_avpathkey), "");

			if (filePath.length() > 0 && fileName != null
					&& fileName.length() > 0) {
				Session curSession = myApp.getCurrentSession();
				if (curSession != null && curSession.getSessionId() != -1) {
					mPortSipSdk.startRecord(curSession.getSessionId(),
							filePath, fileName, true, 125,
							3,
							125, 3);
				}
			}
		}
	}

	private void stopMediaRecord() {
		if (myApp.isOnline()) {
			Session curSession = myApp.getCurrentSession();
			if (curSession != null && curSession.getSessionId() != -1) {
				mPortSipSdk.stopRecord(curSession.getSessionId());
			}
		}
	}

	// Also reached from the connectivity receiver; it marks the app online and refreshes the
	// status and balance.
	public void connected() {
		myApp.setOnlineState(true);
		setStatus();

	}

	public void disconnected() {
		myApp.setOnlineState(false);
		setStatus();
	}

	// One listener serves every pad button, the zero frame, the dial key and delete, dispatching
	// on view id.
	class MyItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.one:
			case R.id.two:
			case R.id.three:
			case R.id.four:
			case R.id.five:
			case R.id.six:
			case R.id.seven:
			case R.id.eight:
			case R.id.nine:
			case R.id.star:
			case R.id.sharp: {
				String numberString = ((Button) v).getText().toString();
				Session currentline = myApp
						.findSessionByIndex(_CurrentlyLine);

				// Only the first character of the button label is inserted, but the full label
				// text is parsed for the digit below.
				char number = numberString.charAt(0);

				int addNumPosition = etSipNum.getSelectionStart();
				StringBuffer buffer = new StringBuffer(etSipNum.getText().toString());
				// Input stops at 18 characters; the insert goes at the cursor and the cursor then
				// moves past the new character.
				if (etSipNum.getText().toString().length() < 18) {
					buffer.insert(addNumPosition, number);
					etSipNum.setText(buffer.toString());
					etSipNum.setSelection(addNumPosition + 1);
				}

				// DTMF is sent to the SIP session only when online and the current line is in a
				// session.
				if (myApp.isOnline() && currentline.getSessionState()) {
					// In a call, * and # are only sent as DTMF; no local tone is played
					if (number == '*') {
						// Star is sent to the SDK as event code 10 and hash as 11, with 160 as the
						// duration argument.
						mPortSipSdk.sendDtmf(currentline.getSessionId(),
								0, 10,
								160, true);
						break;
					} else if (number == '#') {
						mPortSipSdk.sendDtmf(currentline.getSessionId(),
								0, 11,
								160, true);
						break;
					} else {
						// The label must be a bare digit here, or the parse throws.
						int digit = Integer.valueOf(numberString);
						mPortSipSdk.sendDtmf(currentline.getSessionId(),
								0, digit,
								160, true);
					}
				}

				// Play Tone

				if (number == '*') {
					Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_S);
					mHandler.sendMessage(msg);
				} else if (number == '#') {
					Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_P);
					mHandler.sendMessage(msg);
				} else {
					// The digit value is used directly as the tone id, which works because
					// ToneGenerator's TONE_DTMF_0 through TONE_DTMF_9 equal 0 through 9.
					int digit = Integer.parseInt(numberString);
					Message msg = mHandler.obtainMessage(PLAY_TONE, digit);
					mHandler.sendMessage(msg);
				}
			}
				break;
			case R.id.zero: {
				// Click inputs "0"; long click inputs "+"
				if (etSipNum.getText().length() <= 17) {
					// Same 18-character cap as the other keys, checked here as length <= 17.
					int addZeroNumPosition = etSipNum.getSelectionStart();
					StringBuffer zerobuffer = new StringBuffer(etSipNum.getText().toString());
					if (addZeroNumPosition >= 0) {
						zerobuffer.insert(addZeroNumPosition, '0');
						etSipNum.setText(zerobuffer.toString());
						etSipNum.setSelection(addZeroNumPosition + 1);
					}
				}
				// --PLAY TONE--
				Message msg = mHandler.obtainMessage(PLAY_TONE,
						ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);

			}
				break;
			case R.id.tv_dial: {

				if (!myApp.isOnline()) {
					showTips("No internet connectivity.");
					setStatus();
				} else {
					// Only digits are kept, so "+1 (555) 010" becomes "1555010"; '+', '*' and '#'
					// are dropped, and an all-symbol entry fails as invalid.
					String callTo = etSipNum.getText().toString()
							.replaceAll("[^0-9]", "");
					if (callTo != null && callTo.length() > 0) {
						Intent in = new Intent(context, InCallActivity.class);
						in.putExtra("number", callTo);
						in.putExtra("type", "outgoing");
						startActivity(in);
					} else {
						showTips("Invalid phone number");
					}
				}

			}
				break;
			case R.id.ibEditdelete: {
				if (etSipNum.getText().length() > 0) {
					int currentPosition = etSipNum.getSelectionStart();
					StringBuffer buffer = new StringBuffer(etSipNum.getText().toString());
					// Removes the character before the cursor; with the cursor at 0 nothing
					// happens.
					if (currentPosition != 0) {
						buffer.deleteCharAt(currentPosition - 1);
						etSipNum.setText(buffer.toString());
						etSipNum.setSelection(currentPosition - 1);
					}
				}
			}
			}
		}
	}

	// Posts the balance request off the main thread and writes "currency result" into bal and the
	// balance view, or "Not available" on any failure.
	private class FetchFromURL extends AsyncTask<String, Void, String> {

		/**
		 * Stays "abc" if the request throws, which onPostExecute treats like a non-200 reply.
		 */
		String urlstatus = "abc";

		@Override
		protected String doInBackground(String... params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// The query, the user's password among it, goes in the form body, not the address.
				String[] address = params[0].split("\\?", 2);
				// Splits at the first '?' only, so "host/b.php?u=bob&p=pw" posts "u=bob&p=pw" to
				// "host/b.php"; a URL without '?' is posted with no body.
				HttpPost httpPost = new HttpPost(address[0]);
				if (address.length > 1) {
					StringEntity form = new StringEntity(address[1]);
					form.setContentType("application/x-www-form-urlencoded");
					httpPost.setEntity(form);
				}

				httpPost.addHeader("accept", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);
				// The full status line is kept, for example "HTTP/1.1 200 OK", and compared as an
				// exact string later.
				urlstatus = httpResponse.getStatusLine().toString();
				HttpEntity entity = httpResponse.getEntity();
				String valreturned = EntityUtils.toString(entity);

				return valreturned;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("credit resulrt is " + result);
			// Any other status, including HTTP/1.0 or a different reason phrase, is shown as "Not
			// available".
			if (urlstatus.equals("HTTP/1.1 200 OK")) {
				if (result == null) {
					bal = "Not available";
					setBalance(bal);
				} else {

					// The raw response body follows the stored currency prefix, for example "USD
					// 12.50".
					bal = prefs.getString("currency", "") + " "
							+ result;
					setBalance(bal);

				}
			} else {
				bal = "Not available";
				setBalance(bal);

			}
		}

	}

	// Only stores the number in the static field; the field shows it the next time the view is
	// created.
	@Override
	public void dialPadNumber(String Number) {

		contactNumber = Number;
	}

}
