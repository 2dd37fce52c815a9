/*
 * Shows the call history for one number as a list, with a contact header above it. The number and
 * display name are read from shared preferences. refreshCallLog, run from onActivityCreated,
 * queries the call log database for that number, builds the header with photo and buttons, and
 * hands the cursor to the adapter. The database and cursor stay open while the view exists and are
 * released in onDestroyView. Tapping the header number places an outgoing call; long-pressing it
 * opens a small action menu.
 */
package com.aldevan.phonix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.phonix.Adapter.CustomAdapterCallDetail;
import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.database.CallLog;
import com.aldevan.phonix.util.ContactInfo;
import com.aldevan.phonix.util.FontStyle;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class CallDetailHistory extends ListFragment implements
		OnClickListener, OnLongClickListener {
	private Toast toast;
	private CallLog callLog;
	private Cursor cursor;
	CustomAdapterCallDetail adapter;
	ListView lv;
	TextView headerUserName, headerUserNo, callText;
	private String noName;
	FontStyle fontStyle;
	ImageView imgheaderBack, imgAddContact, imgCallPerson, headerUserImage;
	String phoneNO;
	/**
	 * Decoded once in onCreate and reused whenever a refresh finds no usable contact photo.
	 */
	private Bitmap mNoPictureBitmap;
	SharedPreferences mpreferences;
	ContactInfo info;
	private Uri uri = null;
	private InputStream is = null;
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "<package>_preferences" is the file name the platform uses for default shared
		// preferences, so values saved through the default preferences are read here.
		mpreferences = getActivity().getSharedPreferences(
				String.format("%s_preferences", getActivity().getPackageName()),
				Context.MODE_PRIVATE);
		noName = "(Unknown)";
		mNoPictureBitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.no_contact_image);

		fontStyle = new FontStyle(getActivity());
	}

	/**
	 * Rebuilds the header and the list from the current preference values. It opens a readable
	 * call log database whose cursor then backs the adapter; onDestroyView closes both.
	 */
	@SuppressLint("NewApi")
	void refreshCallLog() {

		// An empty string means no number was stored; the query still runs with it, and the blank
		// header number later makes tap and long-press refuse to act.
		phoneNO = mpreferences.getString(getString(R.string.PHONE_NO_SEARCH),
				"");
		callLog = new CallLog(getActivity());
		callLog.openReadableDataBase();
		System.out.println("phone no in call DETAIL HISTORY-- is " + phoneNO);
		cursor = callLog.getDetailCallLog(phoneNO);

		// Older list views reject addHeaderView while an adapter is attached, so the adapter is
		// cleared before the header is added below.
		setListAdapter(null);
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.call_detail_header, getListView(), false);
		imgheaderBack = (ImageView) header.findViewById(R.id.headerbackImg);
		headerUserName = (TextView) header.findViewById(R.id.headerUserName);
		headerUserNo = (TextView) header.findViewById(R.id.headerPhoneNO);
		imgAddContact = (ImageView) header
				.findViewById(R.id.headerAddContactBtn);
		imgCallPerson = (ImageView) header.findViewById(R.id.headerCallPersonBtn);
		headerUserImage = (ImageView) header.findViewById(R.id.headerUserImage);
		callText = (TextView) header.findViewById(R.id.callText);
		callText.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		headerUserName.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		headerUserNo.setTypeface(fontStyle.getCaviarDreamsBoldFont());

		headerUserNo.setText(phoneNO);

		// A missing or empty saved name falls back to noName, so "" is shown as "(Unknown)".
		String n = mpreferences.getString(getString(R.string.NAME_SEARCH), "");
		if (n != null && !n.isEmpty()) {
			headerUserName.setText(n);
		} else {
			headerUserName.setText(noName);

		}

		info = new ContactInfo(phoneNO, getActivity());
		uri = info.getLargePhotoUri();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		width = size.x;

		// Use the contact's photo if it can be opened, otherwise the placeholder
		if (uri != null) {
			// Any failure to open the stream is swallowed and is keeps its previous value, which
			// on the first refresh is null and selects the placeholder.
			try {
				is = getActivity().getContentResolver().openInputStream(uri);
			} catch (Exception e) {
			}
			if (is != null) {
				BufferedInputStream buf = new BufferedInputStream(is);
				Bitmap photo = BitmapFactory.decodeStream(buf);
				// Closing the buffered wrapper also closes the underlying content stream; a close
				// error is ignored because the bitmap is already decoded.
				try {
					buf.close();
				} catch (Exception e) {
				}
				headerUserImage.setImageBitmap(photo);
			} else {
				headerUserImage.setImageBitmap(mNoPictureBitmap);
			}
		} else {
			headerUserImage.setImageBitmap(mNoPictureBitmap);
		}

		// The header is added as not selectable, so tapping it fires no list item click; its
		// number view handles taps through this fragment's onClick.
		getListView().addHeaderView(header, null, false);
		getActivity().setTitle(getString(R.string.call_log_frag));
		headerUserNo.setClickable(true);
		headerUserNo.setOnClickListener(this);
		headerUserNo.setOnLongClickListener(this);
		imgheaderBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		imgAddContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "cliked", Toast.LENGTH_SHORT).show();
				// An insert intent with the contacts content type opens the new-contact editor
				// with this number prefilled.
				Intent addContactIntent = new Intent(
						Intent.ACTION_INSERT);
				addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
						phoneNO);
				startActivity(addContactIntent);
				callLog.closeDatabase();
			}
		});
		
		imgCallPerson.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		// The adapter reads the cursor opened above, so that cursor must stay open until
		// onDestroyView detaches the adapter.
		adapter = new CustomAdapterCallDetail(getActivity(),
				R.layout.single_line_calllog_detail, cursor, 0);
		setListAdapter(adapter);
		lv = getListView();
		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				R.color.orange));
		lv.setDivider(divider);
		lv.setDividerHeight(1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshCallLog();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached before the cursor closes, so the list never reads a closed
		// cursor; the database is closed last, after the cursor that depends on it.
		setListAdapter(null);
		cursor.close();
		callLog.closeDatabase();
	}

	/**
	 * Cancelling the previous toast first stops rapid messages from queueing one after another.
	 */
	public void showTips(String msg) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerPhoneNO) {
			// The text is trimmed, so a header holding only spaces counts as empty and no call is
			// started.
			if (headerUserNo.getText().toString().trim().isEmpty()) {
				Toast.makeText(getActivity(), "cannot make call", Toast.LENGTH_SHORT).show();

			} else {
				// InCallActivity gets the trimmed number under "number" and the direction
				// "outgoing" under "type".
				Intent in = new Intent(getActivity(), InCallActivity.class);
				in.putExtra("number", headerUserNo.getText().toString().trim());
				in.putExtra("type", "outgoing");
				startActivity(in);
			}

		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.headerPhoneNO) {
			if (headerUserNo.getText().toString().trim().isEmpty()) {
				Toast.makeText(getActivity(), "cannot perform action", Toast.LENGTH_SHORT)
						.show();

			} else {
				PopupMenu popup = new PopupMenu(getActivity(), v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.layout.call_log_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Uses the same prefilled insert intent as the header button, here built
						// from the trimmed header text.
						if (item.getItemId() == R.id.addnewcontect) {
							callLog.openDatabase();
							Intent addContactIntent = new Intent(
									Intent.ACTION_INSERT);
							addContactIntent
									.setType(ContactsContract.Contacts.CONTENT_TYPE);
							String number = headerUserNo.getText().toString()
									.trim();

							addContactIntent
									.putExtra(
											ContactsContract.Intents.Insert.PHONE,
											number);
							startActivity(addContactIntent);
							callLog.closeDatabase();
						} else if (item.getItemId() == R.id.deletelog) {

							Toast.makeText(getActivity(), "going to delete", Toast.LENGTH_SHORT)
									.show();
						}
						return true;
					}
				});

				popup.show();
			}
		}

		// Returning true consumes every long press, so the tap handler in onClick does not also
		// run afterwards.
		return true;
	}
}
