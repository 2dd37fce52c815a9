/*
 * Binds one row of a call's detail history from a cursor read by column name: start_time, end_time
 * and type. Each row gets its fonts, a relative call time, a duration and an icon plus label for
 * the call's direction.
 */
package com.aldevan.phonix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevan.phonix.R;
import com.aldevan.phonix.util.ContactInfo;
import com.aldevan.phonix.util.FontStyle;
import com.aldevan.phonix.util.FormatTime;
import com.aldevan.phonix.util.RoundImage;

import java.io.InputStream;

public class CustomAdapterCallDetail extends ResourceCursorAdapter {
	/**
	 * The unknown-name text, the fixed zero duration and the fonts are built once here and reused
	 * for every row this adapter binds.
	 */
	public CustomAdapterCallDetail(Context context, int layout, Cursor c, int flags) {
		super(context, layout, c, flags);
		mNoPictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_contact_image);
		mNoName = "(Unknown)";
		mNoDuration = "00:00:00";
		fontStyle = new FontStyle(context);

	}

	private Bitmap mNoPictureBitmap;
	RoundImage roundedImage;
	RoundImage roundedImage1;
	private InputStream is = null;
	private Uri uri = null;
	private ContactInfo info;
	private String mNoName;
	private String mNoDuration;
	FontStyle fontStyle;

	/**
	 * Returning false for every position makes no row enabled, so the list does not treat rows as
	 * selectable or clickable.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView callStatus = (TextView) view.findViewById(R.id.txtIncommingCall);
		callStatus.setTypeface(fontStyle.getCaviarDreamsBoldFont());
		long start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
		//Call Time
		TextView time_of_call = (TextView) view.findViewById(R.id.call_time);
		time_of_call.setTypeface(fontStyle.getCaviarDreamsFont());

		String strTime = DateUtils.getRelativeDateTimeString(context, start_time,                 // input time
						DateUtils.MINUTE_IN_MILLIS,     // min resolution of 1 minute
						DateUtils.WEEK_IN_MILLIS,       // transition resolution of 1 week
						0).toString();
		time_of_call.setText(strTime);

		//Call Duration
		TextView duration = (TextView) view.findViewById(R.id.call_duration);
		duration.setTypeface(fontStyle.getCaviarDreamsFont());
		long end_time = cursor.getLong(cursor.getColumnIndex("end_time"));
		// An end_time of 0 shows the fixed 00:00:00 text instead of subtracting the start time
		// from zero.
		if (end_time == 0) {
			duration.setText(mNoDuration);
		} else {
			// Both times are cut to whole seconds before subtracting. For example, start 10500 ms
			// and end 75900 ms give 75 - 10 = 65 seconds, which is passed to FormatTime.
			long total_duration = (end_time / 1000) - (start_time / 1000);
			FormatTime timeFormat = new FormatTime(total_duration);
			duration.setText(timeFormat.getFormatedTime());
		}

		ImageView callTypeImage = (ImageView) view.findViewById(R.id.iv_callType);
		String type = cursor.getString(cursor.getColumnIndex("type"));

		// This code blocks shows the image of incoming, outgoing and  Missed Call

		if (type.equals("incoming")) {
			callTypeImage.setImageResource(R.drawable.zerotheme_calllog_incoming);
			callStatus.setText(context.getApplicationContext().getString(R.string.incomming));
		}
		if (type.equals("outgoing")) {
			callTypeImage.setImageResource(R.drawable.zerotheme_calllog_outgoing);
			callStatus.setText(context.getApplicationContext().getString(R.string.outgoing));
		} else if (type.equals("missed call")) {
			callTypeImage.setImageResource(R.drawable.zerotheme_calllog_missed);
			callStatus.setText(context.getApplicationContext().getString(R.string.missed));
		}
	}
}
