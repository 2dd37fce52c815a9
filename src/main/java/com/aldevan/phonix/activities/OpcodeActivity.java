/*
 * Collects a numeric pin from the user and sends it to an activation server in the background. It
 * turns the JSON reply into stored account and SIP settings, then opens the login screen. onCreate
 * wires a text watcher that enables the button at four or more characters, and a click handler
 * that checks the pin and builds the request URL. OpcodeBackgorund shows a spinner and reads the
 * response body on a worker thread, then parses it on the main thread. An accepted reply rewrites
 * the shared preferences, expands the codec and audio flag strings into per-name booleans through
 * populatePreference, and starts LoginActivity.
 */
package com.aldevan.phonix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevan.phonix.R;
import com.aldevan.phonix.database.CallLog;
import com.aldevan.phonix.util.FontStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OpcodeActivity extends Activity {
	/**
	 * Preference keys; most are also the JSON field names read from the activation reply and
	 * stored under the same name.
	 */
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String CURRENCY = "currency";
	public static final String PIN = "pin";
	public static final String BRAND = "brand";
	public static final String SIPSERVER = "sipserver";
	public static final String SIPPORT = "sipport";
	public static final String TRANSPORT = "transport";
	public static final String ENCRYPTION = "encryption";
	public static final String CODECS = "codecs";
	public static final String AUDIO = "audio";
	public static final String BALURL = "balurl";
	/**
	 * The credit value travels under the key "const1", both in the reply and in the stored
	 * preferences.
	 */
	public static final String CREDIT = "const1";
	/**
	 * Holds the same text as BALURL, so both constants name one preference entry.
	 */
	public static final String BALANCE_URL = "balurl";
	public static final String BALANCE_PARMS = "balprm";
	public static final String OPCODE = "opcode";
	public static final String CREDIT2 = "const2";
	private Uri.Builder builder;
	private FontStyle fontStyle;
	/**
	 * Public and static, so each new activity instance replaces it. onPostExecute reads it again
	 * after the network call, so the pin it stores is whatever the field holds at that moment.
	 */
	public static EditText opcode;
	private Button opcode_ok;
	private ProgressDialog progress;
	/**
	 * Positional name lists: entry i is driven by character i of the matching flag string, so
	 * their order has to follow the server's string layout.
	 */
	private String[] allCodecs;
	private String[] allAudios;
	private SharedPreferences prefs;
	private CallLog callog;
	/**
	 * Static and shared by every instance; showTips posts through it so it can be called from the
	 * worker thread in doInBackground.
	 */
	private static final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.opcode_activity);
		// "<package>_preferences" in private mode is the same file Android's default shared
		// preferences use, so other screens reading the defaults see these values.
		prefs = getSharedPreferences(String.format("%s_preferences",
				getPackageName()), Context.MODE_PRIVATE);
		fontStyle = new FontStyle(this);
		opcode = (EditText) findViewById(R.id.opcode);
		opcode_ok = (Button) findViewById(R.id.opcode_ok);

		opcode.setTypeface(fontStyle.getCaviarDreamsFont());
		opcode_ok.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		// The button starts disabled, so the check below always takes the dark gray branch at this
		// point.
		opcode_ok.setEnabled(false);		
		if (opcode_ok.isEnabled()) {
			opcode_ok.setBackgroundResource(R.drawable.grad_black);
		} else {
			opcode_ok.setBackgroundColor(getResources().getColor(R.color.darkgray));
		}
		// Only onTextChanged acts; the other two callbacks are empty and required by the
		// interface.
		opcode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button stays disabled until at least four characters are typed. onClick
				// repeats the check on the typed text.
				if (s.toString().length() >= 4) {
					opcode_ok.setEnabled(true);
					if (opcode_ok.isEnabled()) {
						opcode_ok.setBackgroundResource(R.drawable.grad_black);
					} else {
						opcode_ok.setBackgroundColor(getResources().getColor(R.color.darkgray));
					}
				} else {
					opcode_ok.setEnabled(false);
					if (opcode_ok.isEnabled()) {
						opcode_ok.setBackgroundResource(R.drawable.grad_black);
					} else {
						opcode_ok.setBackgroundColor(getResources().getColor(R.color.darkgray));
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		opcode_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The typed text is the pin: four or more digits, leading zeros and all.
					String typed = opcode.getText().toString();
					// matches needs the whole string to fit, so "0123" passes while "123" or
					// "12a4" fall to the toast.
					if (typed.matches("[0-9]{4,}")) {
						// The activation server; the system property phonix.activation points it
						// elsewhere, such as at a local stand-in.
						Uri server = Uri.parse(System.getProperty("phonix.activation", "https://activation.example"));
						builder = new Uri.Builder();
						builder.scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority())
								.appendPath("staging.php")
								.appendQueryParameter("pin", typed);

						System.out.println("query url is "
								+ builder.toString());
						OpcodeBackgorund async = new OpcodeBackgorund();
						// A server value without a scheme yields a URL string with no protocol,
						// and new URL then throws the MalformedURLException handled below.
						async.execute(new URL(builder.toString()));
					} else {
						showTips("Invalid opcode");
					}
				} catch (MalformedURLException e) {
					Log.e(getPackageName() + "Jordan", "Malformed URL", e);
					showTips("Invalid Opcode. Please try again.");
				} catch (NullPointerException ne) {
					Log.e(getPackageName() + "Jordan",
							"Null Pointer exception", ne);
					showTips("Invalid Opcode. Please try again.");
				} catch (NumberFormatException e) {
					Log.e(getPackageName() + "Jordan",
							"Number Format exception", e);
					showTips("Invalid Opcode. Please try again.");
				}	
			}
		});

	}

	void initId() {

	}

	/**
	 * Wraps the toast in a Runnable posted to the shared handler rather than showing it directly,
	 * so worker-thread callers are covered.
	 */
	public void showTips(final String text) {
		handler.post(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	/**
	 * Turns the stored "codecs" and "audio" strings into one boolean preference per name.
	 * Character i of the string sets the preference named allCodecs[i] (or allAudio[j]): '1'
	 * stores true, '0' stores false, and any other character leaves that entry unchanged. It reads
	 * from prefs, so it must run after the strings are committed. Each match commits its own edit.
	 */
	private void populatePreference(String[] allCodecs, String[] allAudio) {
		// Both strings are trimmed first, so leading spaces do not shift the character positions.
		String digitalCodec = prefs.getString("codecs", "").trim();
		String digitalAudio = prefs.getString("audio", "").trim();
		if (digitalCodec != null || digitalCodec != "") {
			// Example: "0110" sets CODEC false, the G729 key true, PCMA true and PCMU false; the
			// remaining codecs keep their prior values.
			char[] digitalCodecChar = digitalCodec.toCharArray();

			for (int i = 0; i < digitalCodecChar.length; i++) {
				System.out.println(digitalCodecChar[i]);
				if (digitalCodecChar[i] == '0') {
					System.out
							.println("the digitalchar value is 0 and hence false");
					// "CODEC" is a literal key rather than a string resource, matching the first
					// entry of allCodecs.
					if (allCodecs[i].equalsIgnoreCase("CODEC")) {
						prefs.edit().putBoolean("CODEC", false).commit();
						System.out.println("codec is set----"
								+ prefs.getBoolean("CODEC", false));
					}

					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_G729))) {
						System.out.println("mg729 is set to false");
						prefs.edit().putBoolean(getString(R.string.MEDIA_G729), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_PCMA))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_PCMA), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_PCMU))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_PCMU), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_GSM))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_GSM), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_G722))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_G722), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ILBC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ILBC), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_AMR))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AMR), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_AMRWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AMRWB), false).commit();
					}
					if (allCodecs[i].equalsIgnoreCase(getString(R.string.MEDIA_SPEEX))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_SPEEX), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_SPEEXWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_SPEEXWB), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ISACWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ISACWB), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ISACSWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ISACSWB), false).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_OPUS))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_OPUS), false).commit();
					}

				}

				if (digitalCodecChar[i] == '1') {
					System.out
							.println("the digitalchar value is 1 and hence true");
					if (allCodecs[i].equalsIgnoreCase("CODEC")) {
						prefs.edit().putBoolean("CODEC", true).commit();
						System.out.println("codec is set----"
								+ prefs.getBoolean("CODEC", false));
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_G729))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_G729), true).commit();
						System.out.println("media g729 is set----"
								+ prefs.getBoolean(getString(R.string.MEDIA_G729), false));
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_PCMA))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_PCMA), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_PCMU))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_PCMU), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_GSM))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_GSM), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_G722))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_G722), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ILBC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ILBC), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_AMR))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AMR), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_AMRWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AMRWB), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_SPEEX))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_SPEEX), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_SPEEXWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_SPEEXWB), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ISACWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ISACWB), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_ISACSWB))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ISACSWB), true).commit();
					}
					if (allCodecs[i]
							.equalsIgnoreCase(getString(R.string.MEDIA_OPUS))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_OPUS), true).commit();
					}
				}
			}

		}

		if (digitalAudio != null || digitalAudio != "") {

			// Example: "10100" over the five audio names sets VAD true, AEC false, CNG true, AGC
			// false and ANS false.
			char[] digitalAudioChar = digitalAudio.toCharArray();
			for (int j = 0; j < digitalAudioChar.length; j++) {
				if (digitalAudioChar[j] == '0') {

					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_VAD))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_VAD), false).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_AEC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AEC), false).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_CNG))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_CNG), false).commit();
					}

					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_AGC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AGC), false).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_ANS))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ANS), false).commit();
					}
				}
				if (digitalAudioChar[j] == '1') {
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_VAD))) {	
						prefs.edit().putBoolean(getString(R.string.MEDIA_VAD), true).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_AEC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AEC), true).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_CNG))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_CNG), true).commit();
					}

					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_AGC))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_AGC), true).commit();
					}
					if (allAudio[j]
							.equalsIgnoreCase(getString(R.string.MEDIA_ANS))) {
						prefs.edit().putBoolean(getString(R.string.MEDIA_ANS), true).commit();
					}
				}
			}

		}

	}

	/**
	 * Each click creates a new task, because an AsyncTask instance can be executed only once.
	 * inputStream and data are per-task fields, so data starts as null on every run.
	 */
	class OpcodeBackgorund extends AsyncTask<URL, Void, String> {
		InputStream inputStream = null;
		String data = null;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user; it stays up until onPostExecute
			// dismisses it. It is kept in the activity field so that method can reach it.
			progress = new ProgressDialog(OpcodeActivity.this);
			progress.setTitle("Validating Opcode...");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			if (progress != null && !progress.isShowing()) {
				progress.show();
			}
		}

		@Override
		protected String doInBackground(URL... params) {
			try {
				System.out.println("the opcode url is " + params[0]);
				StringBuilder content = new StringBuilder();
				URL url = params[0];
				// The URL's scheme picks the connection type; with "https" this is an HTTPS
				// connection.
				URLConnection conn = url.openConnection();
				inputStream = conn.getInputStream();
				// read the whole response into one string
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				// readLine drops line breaks, so a multi-line JSON body is joined without
				// separators. It still parses, because JSON allows line breaks only between
				// tokens.
				while ((line = bufferReader.readLine()) != null) {
					content.append(line);
				}
				data = content.toString();
			} catch (NullPointerException ne) {
				showTips("Server not responding");
			} catch (IOException e) {
				showTips("Server not responding");
			} finally {
				// Closing in finally releases the stream whether reading succeeded or failed; a
				// stream that was never opened stays null and is skipped.
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException io) {
					Log.e(getApplication().getPackageName() + "Jordan",
							"Input Stream not opened", io);
				} catch (NullPointerException ne) {
					Log.e(getApplication().getPackageName() + "Jordan",
							"Input Stream not opened", ne);
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dismiss comes first so the spinner closes on every outcome, including parse
			// errors.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			try {
				System.out.println("the JSON result is "
						+ (result != null ? "received" : null));
				// A null result means the download failed and nothing further happens here.
				if (result != null) {
					// A body that is not a JSON object throws JSONException, which ends in the
					// "Invalid Opcode" toast.
					JSONObject jobj = new JSONObject(result);
					// An accepted pin (non-empty status) other than the stored one blanks the saved
					// username and password and empties the call log.
					if (!jobj.optString("status").equals("") && !prefs.getString("pin", "").equals(
							opcode.getText().toString().trim())) {
						prefs.edit()
								.putString(getString(R.string.str_username), "")
								.putString(getString(R.string.str_password),
										"")
								.putBoolean(getString(R.string.str_remember),
										false).commit();
						// The call log database is opened, emptied and closed before any new
						// settings are written.
						callog = new CallLog(getApplicationContext());
						callog.openDatabase();
						callog.clearDatabase();
						callog.closeDatabase();
					}
					// getString throws JSONException when a key is missing, so a reply without
					// "sipserver" or "status" goes to the catch below.
					if (jobj.getString(SIPSERVER) != null) {
						// An empty status marks the pin as rejected, and no settings are written.
						if (jobj.getString("status").equals("")) {
							showTips("Invalid opcode !");
						} else {
							// Position 0 is the literal "CODEC", followed by the codec names in
							// the order the codecs flag string uses.
							allCodecs = new String[] { "CODEC",
									getString(R.string.MEDIA_G729),
									getString(R.string.MEDIA_PCMA),
									getString(R.string.MEDIA_PCMU),
									getString(R.string.MEDIA_GSM),
									getString(R.string.MEDIA_G722),
									getString(R.string.MEDIA_ILBC),
									getString(R.string.MEDIA_AMR),
									getString(R.string.MEDIA_AMRWB),
									getString(R.string.MEDIA_SPEEX),
									getString(R.string.MEDIA_SPEEXWB),
									getString(R.string.MEDIA_ISACWB),
									getString(R.string.MEDIA_ISACSWB),
									getString(R.string.MEDIA_OPUS) };
							allAudios = new String[] {
									getString(R.string.MEDIA_VAD),
									getString(R.string.MEDIA_AEC),
									getString(R.string.MEDIA_CNG),
									getString(R.string.MEDIA_AGC),
									getString(R.string.MEDIA_ANS) };
							// A SharedPreferences editor applies clear before its puts on commit,
							// so every key not listed here is removed. That includes the username,
							// password and remember flag blanked above. If any field is missing,
							// getString throws before commit and this editor writes nothing.
							prefs.edit().clear()
									.putString(USER, jobj.getString(USER))
									.putString(PASSWORD,
											jobj.getString(PASSWORD))
									.putString(CURRENCY,
											jobj.getString(CURRENCY))
									.putString(PIN, opcode.getText().toString())
									.putString(BRAND, jobj.getString(BRAND))
									.putString(SIPSERVER,
											jobj.getString(SIPSERVER))
									.putString(SIPPORT,
											jobj.getString(SIPPORT))
									.putString(BALURL, jobj.getString(BALURL))
									.putString(CREDIT, jobj.getString(CREDIT))
									.putString(CODECS, jobj.getString(CODECS))
									.putString(AUDIO, jobj.getString(AUDIO))
									.putBoolean("shown_one_time_form", true)
									.commit();
							// A transport of "ABS" is stored as "PERS"; any other value is stored
							// as received.
							if (jobj.getString(TRANSPORT).equals("ABS")) {
								prefs.edit().putString(TRANSPORT, "PERS")
										.commit();
							} else {
								prefs.edit()
										.putString(TRANSPORT,
												jobj.getString(TRANSPORT))
										.commit();
							}

							// Runs after both commits, because it reads the "codecs" and "audio"
							// strings back from prefs.
							populatePreference(allCodecs, allAudios);
							System.out.println("codec is set to +++++++++ "
									+ prefs.getBoolean("CODEC", false));
							System.out.println("the credit is "
									+ jobj.getString(CREDIT));
							// EXTRA_TEXT carries a boolean true here. finish removes this screen,
							// so Back from the login screen does not return to it.
							Intent 	i = new Intent(OpcodeActivity.this, LoginActivity.class);
							i.putExtra(Intent.EXTRA_TEXT, true);
							startActivity(i);
							finish();
						}
					} else {
						showTips("Didn't fetch data. please try again");
					}

				}
			} catch (JSONException e) {
				// A JSON error means either malformed JSON or a required field missing from an
				// otherwise valid reply.
				Log.e(getPackageName() + "_Jordan", "JSON Exception", e);
				showTips("Invalid Opcode. Please try again.");
			} catch (NullPointerException ne) {
				Log.e(getPackageName() + "_Jordan", "Null Pointer Exception",
						ne);
				showTips("Server not Responding");
			}

		}
	}

}
