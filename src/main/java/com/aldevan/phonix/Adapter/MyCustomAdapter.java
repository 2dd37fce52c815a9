/*
 * Binds one row of the grouped call log from a cursor read by column position: 1 name, 2 number, 3
 * start time, 4 end time, 5 call count, 6 type. Each row shows the name, a relative time, the
 * duration, the call count, a direction icon and a contact photo found through ContactInfo.
 * Tapping the name or time area calls makeCall, which opens InCallActivity for the row's number.
 * The detail button casts the context to MainActivity and asks it to show that number's history,
 * so the adapter must be built with a MainActivity context.
 */
package com.aldevan.phonix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.phonix.R;
import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.util.ContactInfo;
import com.aldevan.phonix.util.FontStyle;
import com.aldevan.phonix.util.FormatTime;
import com.aldevan.phonix.util.RoundImage;

import java.io.IOException;
import java.io.InputStream;

public class MyCustomAdapter extends ResourceCursorAdapter {

	/**
	 * The context is kept because makeCall starts activities and shows toasts outside bindView.
	 * The decoded launcher icon is both the placeholder and the size every contact photo is scaled
	 * to.
	 */
	public MyCustomAdapter(Context context, int layout, Cursor c, int flags) {
		super(context, layout, c, flags);
		this.context = context;
		mNoPictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_phone);
		mNoName = "(Unknown)";
		mNoDuration = "00:00:00";
		fontStyle = new FontStyle(context);
	}

	private Bitmap mNoPictureBitmap;
	RoundImage roundedImage;
	RoundImage roundedImage1;
	private InputStream is = null;
	private Uri uri = null;
	Context context;
	MainActivity mainActivity;
	private ContactInfo info;
	private String mNoName;
	private String mNoDuration;
	private LinearLayout timeDurationLayout;
	private LinearLayout nameNumberLayout;
	FontStyle fontStyle;

	/**
	 * No row is enabled, so taps reach only the click listeners set on views inside each row.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		timeDurationLayout = (LinearLayout) view.findViewById(R.id.timeDurationLayout);
		nameNumberLayout = (LinearLayout) view.findViewById(R.id.nameNoLayout);
		//Contact Name
		final TextView name = (TextView) view.findViewById(R.id.contact_name);
		name.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		String n = cursor.getString(1);
		// A null name column, as for a number with no matching contact, shows (Unknown).
		if (n == null) {
			name.setText(mNoName);
		} else {
			name.setText(n);
		}

		//Call Time
		long start_time = cursor.getLong(3);
		TextView time_of_call = (TextView) view.findViewById(R.id.call_time);
		time_of_call.setTypeface(fontStyle.getCaviarDreamsFont());
		// The text is relative to the current time, so a call 3 minutes ago reads like 3 minutes
		// ago.
		String strTime = DateUtils.getRelativeTimeSpanString(start_time).toString();
		time_of_call.setText(strTime);

		//Call Duration
		TextView duration = (TextView) view.findViewById(R.id.call_duration);
		duration.setTypeface(fontStyle.getCaviarDreamsFont());
		long end_time = cursor.getLong(4);
		// An end_time of 0 shows 00:00:00. Otherwise both times are cut to whole seconds, so start
		// 10500 ms and end 75900 ms give 65 seconds.
		if (end_time == 0) {
			duration.setText(mNoDuration);
		} else {
			long total_duration = (end_time / 1000) - (start_time / 1000);
			FormatTime timeFormat = new FormatTime(total_duration);
			duration.setText(timeFormat.getFormatedTime());
		}

		final TextView number = (TextView) view.findViewById(R.id.contact_number);
		FormatTime formatTime = new FormatTime(start_time);
		String dateAndTime = formatTime.getFormattedDateAndTime();
		number.setText(dateAndTime);
		number.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		String num = cursor.getString(2);
		int callCount = cursor.getInt(5);
		TextView noOfCall = (TextView) view.findViewById(R.id.txtNoOfCall);
		// The count from column 5 is shown in brackets, so 3 becomes (3).
		noOfCall.setText("(" + callCount + ")");
		number.setText(num);
		ImageView imgHistoryDetail = (ImageView) view.findViewById(R.id.imgDetailHIstoryButton);
		// The listeners read the number and name from the text views at click time, so they act on
		// whatever this row view was last bound to.
		imgHistoryDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).loadHistoryFragment(number.getText().toString(), name.getText().toString());

			}
		});
		nameNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall(number.getText().toString());
			}


		});
		timeDurationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall(number.getText().toString());
			}


		});
		ImageView contactImage = (ImageView) view.findViewById(R.id.contact_image);
		ImageView iv_callType = (ImageView) view.findViewById(R.id.iv_callType);
		// The photo URI comes from ContactInfo for this row's number; a null URI leads to the
		// placeholder below.
		info = new ContactInfo(num, context);
		uri = info.getPhotoUri();
		String type = cursor.getString(6);


		// This code blocks shows the image of incoming, outgoing and  Missed Call

		if (type.equals("incoming")) {
			// Only incoming, outgoing and missed call set the direction icon; any other type
			// leaves it unchanged.
			iv_callType.setImageResource(R.drawable.zerotheme_calllog_incoming);
		}
		if (type.equals("outgoing")) {

			iv_callType.setImageResource(R.drawable.zerotheme_calllog_outgoing);
		} else if (type.equals("missed call")) {
			iv_callType.setImageResource(R.drawable.zerotheme_calllog_missed);
		}


		// The photo is scaled to the placeholder's size so all avatars match. A missing file, or a
		// stream that decodes to null and makes the scaling throw, falls back to the placeholder.
		// The stream is closed once decoded.
		if (uri != null) {
			try {
				is = context.getContentResolver().openInputStream(uri);
				int height = mNoPictureBitmap.getHeight();
				int width = mNoPictureBitmap.getWidth();
				Bitmap photo = BitmapFactory.decodeStream(is);
				is.close();
				contactImage.setImageBitmap(Bitmap.createScaledBitmap(photo, width, height, false));
			} catch (IOException | NullPointerException e) {
				contactImage.setImageBitmap(mNoPictureBitmap);
			}
		} else {

			contactImage.setImageBitmap(mNoPictureBitmap);

		}

	}


	/**
	 * A blank or whitespace-only number only shows a toast. Otherwise InCallActivity is started
	 * with the trimmed number as an outgoing call.
	 */
	public void makeCall(String number) {
		if (number.trim().isEmpty()) {
			Toast.makeText(context, "cannot make call", Toast.LENGTH_SHORT).show();
		} else {
			Intent in = new Intent(context, InCallActivity.class);
			in.putExtra("number", number.trim());
			in.putExtra("type", "outgoing");
			context.startActivity(in);
		}

	}
}
