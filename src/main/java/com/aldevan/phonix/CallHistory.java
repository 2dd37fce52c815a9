/*
 * Shows the whole call log as a list inside MainActivity. onCreate makes the CallLog helper, then
 * onActivityCreated opens it for reading and calls refreshCallLog. That method queries all entries
 * and attaches a MyCustomAdapter over the cursor, with an orange one-pixel divider.
 */
package com.aldevan.phonix;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.aldevan.phonix.Adapter.MyCustomAdapter;
import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.database.CallLog;

/**
 * Full call log list. The database is opened in onActivityCreated, each time the view is built, and
 * closed, along with the cursor, in onDestroyView, which also lets go of the adapter;
 * refreshCallLog relies on it being open.
 */
public class CallHistory extends ListFragment {

	/**
	 * Set by a cast in onActivityCreated, so hosting this fragment in any other activity throws
	 * ClassCastException there.
	 */
	private MainActivity mainActivity;
	private Toast toast;
	private CallLog callLog;
	private Cursor cursor;
	MyCustomAdapter adapter;
	ListView lv;
	ImageView imgDetailHIstory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callLog = new CallLog(getActivity());
	}

	void refreshCallLog() {

		getActivity().setTitle(getString(R.string.call_log_frag));
		cursor = callLog.getCallLog();

		adapter = new MyCustomAdapter(getActivity(),
				R.layout.single_line_calllog, cursor, 0);
		
		setListAdapter(adapter);
		lv = getListView();

		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				R.color.orange));
		lv.setDivider(divider);
		lv.setDividerHeight(1);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		// Must run before refreshCallLog, whose query reads from the open database.
		callLog.openReadableDataBase();
		refreshCallLog();
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter goes first so the list cannot touch the cursor after it closes.
		setListAdapter(null);
		cursor.close();
		callLog.closeDatabase();
	}

	/**
	 * Cancelling an earlier toast keeps repeated tips from stacking up.
	 */
	public void showTips(String msg) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

}
