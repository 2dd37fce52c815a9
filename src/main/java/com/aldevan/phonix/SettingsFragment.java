/*
 * Settings menu with four rows: audio codecs, account settings, change opcode and logout. Every
 * tap goes through onClick, which either delegates to MainActivity or opens a dialog for editing
 * the saved username and password. The codec row is shown only when the "CODEC" preference is
 * true. Saving credentials writes them to the preferences file opened in onCreate and then calls
 * MainActivity.logout with true; the plain logout row passes false.
 */
package com.aldevan.phonix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.util.FontStyle;

@SuppressLint("InflateParams")
public class SettingsFragment extends Fragment implements OnClickListener {

	private LinearLayout audioCodecs, accountSettings, opcodeActivity ,logout;
	private MainActivity mainActivity;
	public static final String CODEC_SETTINGS = "Codec Settings";
	public static final String ACCOUNT_SETTINGS = "Account Settings";
	public static final String CHANGE_OPCODE = "Change Opcode";
	public static final String LOGOUT = "Logout";
	private SharedPreferences mpreferences;
	private FontStyle fontStyle;
	private TextView tvCodec_setting, tvAccount_setting, tvChange_opcode, tvLogout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontStyle = new FontStyle(getActivity());
		// "<package>_preferences" is the default shared preferences file name, so the "CODEC" flag
		// and credentials read here are those saved through the default preferences.
		mpreferences = getActivity().getSharedPreferences(String.format("%s_preferences", getActivity().getPackageName()), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so layout parameters on the root of settings_fragment are not
		// applied; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.settings_fragment, null);
		// Every row click delegates to MainActivity, so this cast ties the fragment to that
		// activity.
		mainActivity = (MainActivity) getActivity();
		audioCodecs = (LinearLayout) view.findViewById(R.id.codec_setting);
		System.out.println("codec setting in setting frag is " + mpreferences.getBoolean("CODEC", false));
		// A missing "CODEC" entry reads as false, so the codec row stays hidden until the flag is
		// stored as true.
		if (mpreferences.getBoolean("CODEC", false)) {

			audioCodecs.setVisibility(View.VISIBLE);
		} else {
			audioCodecs.setVisibility(View.GONE);

		}
		accountSettings = (LinearLayout) view.findViewById(R.id.account_setting);
		opcodeActivity = (LinearLayout) view.findViewById(R.id.change_opcode);
		logout = (LinearLayout) view.findViewById(R.id.logout);

		tvCodec_setting = (TextView) view.findViewById(R.id.tvCodec_setting);
		tvAccount_setting = (TextView) view.findViewById(R.id.tvAccount_setting);
		tvChange_opcode = (TextView) view.findViewById(R.id.tvChange_opcode);
		tvLogout = (TextView) view.findViewById(R.id.tvLogout);

		tvCodec_setting.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		tvAccount_setting.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		tvChange_opcode.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		
		tvLogout.setTypeface(fontStyle.getCaviarDreamsBoldFont());

		// Only these four rows get this listener, which is why onClick treats any other id as
		// unsupported.
		audioCodecs.setOnClickListener(this);
		accountSettings.setOnClickListener(this);
		opcodeActivity.setOnClickListener(this);
		logout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.codec_setting:
				mainActivity.loadAudioSettingFragment();
				break;

			case R.id.account_setting:
				// Fetches the same preferences file again, so the dialog starts from the values
				// currently stored.
				mpreferences = getActivity().getSharedPreferences(String.format("%s_preferences", getActivity().getPackageName()), Context.MODE_PRIVATE);
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.change_account_settings);
				TextView tvChangeAccount = (TextView) dialog.findViewById(R.id.tvChangeAccount);
				Button btnChngSave = (Button) dialog.findViewById(R.id.btnChngSave);
				Button btnChngCancel = (Button) dialog.findViewById(R.id.btnChngCancel);
				final EditText change_username = (EditText) dialog.findViewById(R.id.change_username);
				// Prefilled from the stored values, or empty when nothing is saved, so saving
				// unchanged text writes the same credentials back.
				change_username.setText(mpreferences.getString(getString(R.string.str_username), ""));
				final EditText change_password = (EditText) dialog.findViewById(R.id.change_password);
				change_password.setText(mpreferences.getString(getString(R.string.str_password), ""));

				btnChngSave.setTypeface(fontStyle.getCaviarDreamsFont());
				btnChngCancel.setTypeface(fontStyle.getCaviarDreamsFont());
				change_username.setTypeface(fontStyle.getCaviarDreamsFont());
				change_password.setTypeface(fontStyle.getCaviarDreamsFont());
				
				tvChangeAccount.setTypeface(fontStyle.getCaviarDreamsBoldFont());

				btnChngSave.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (validateData(change_username.getText().toString(), change_password.getText().toString())) {

							// commit writes synchronously, so the new username, password and
							// remember flag are stored before logout(true) runs.
							mpreferences.edit().putString(getString(R.string.str_username), change_username.getText().toString())
							.putString(getString(R.string.str_password), change_password.getText().toString())
							.putBoolean(getString(R.string.str_remember), true).commit();
														mainActivity.logout(true);
						} else {
							// The Handler is created on the main thread that runs this click, so
							// the "Invalid input" toast appears after the click handling returns.
							new Handler().post(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_SHORT).show();
								}
							});

						}
					}
				});

				btnChngCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismisses the dialog without writing anything to preferences.
						dialog.cancel();
					}
				});

				dialog.show();

				break;
			case R.id.change_opcode:
				mainActivity.changeOpcode();
				break;
			case R.id.logout:
				mainActivity.logout(false);
				break;
			default:
				// Reached only for an id none of the registered rows has, since all four are
				// handled above.
				throw new UnsupportedOperationException("Unsupported operation");
		}
	}

	/**
	 * Both values must be non-empty, with no trimming, so " " with "x" passes while "abc" with ""
	 * fails.
	 */
	private boolean validateData(String username, String password) {
		if (username.length() > 0 && password.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
