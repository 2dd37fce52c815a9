package com.aldevan.phonix.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks up the contact once, in the constructor. With no match, name and type stay null, id stays
 * 0, and number keeps the value passed in.
 */
public class ContactInfo {

	/**
	 * name of the contact
	 */
	private String name;
	/**
	 * number of the contact
	 */
	private String number;
	/**
	 * id of the contact
	 */
	private long id;
	/**
	 * to pass activity reference
	 */
	private Context context;
	/**
	 * type of contact
	 */
	private String type;

	/**
	 * 
	 * @param number
	 *            String number of the contact
	 * @param context
	 *            pass context from which the method is called
	 */
	public ContactInfo(String number, Context context) {
		this.number = number;
		this.context = context;
		// The constructor runs a contacts provider query on the calling thread, which needs the
		// contacts read permission.
		getDataFromNumber();
	}

	/**
	 * method to get data from number on contact
	 */
	public void getDataFromNumber() {
		// The number is URI-encoded so characters such as '+' or '#' stay inside one path segment.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		ContentResolver contentResolver = context.getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[] {
				BaseColumns._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,
				PhoneLookup.TYPE }, null, null, null);

		// When several contacts match, the fields hold the last row read.
		while (contactLookup.moveToNext()) {
			id = contactLookup.getLong(contactLookup
					.getColumnIndex(BaseColumns._ID));
			name = contactLookup.getString(contactLookup
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			number = contactLookup.getString(contactLookup
					.getColumnIndex(PhoneLookup.NUMBER));
			type = contactLookup.getString(contactLookup
					.getColumnIndex(PhoneLookup.TYPE));
		}
		contactLookup.close();
	}

	/**
	 * method to get photo Uri of the contact from address book
	 * 
	 * @return Uri if any image of the contact exists in address book else null
	 */
	public Uri getLargePhotoUri() {
		Cursor cur = null;
		try {
			ContentResolver cResolver = context.getContentResolver();
			// getID() returns a long, so the concatenated selection holds only digits there. Only
			// photo data rows are matched.
			cur = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + "=" + getID()
							+ " AND " + ContactsContract.Data.MIMETYPE
							+ "='" + Photo.CONTENT_ITEM_TYPE + "'", null, null);
			if (cur == null) {
				return null;
			}
			// A contact without a photo row gives null.
			if (!cur.moveToFirst()) {
				cur.close();
				return null;
			}
		} catch (Exception e) {
			// The cursor is closed on this path and when there is no photo row. On success it is
			// closed after the column is read.
			if (cur != null) {
				cur.close();
			}
			e.printStackTrace();
			return null;
		}
		String image_uri = cur.getString(cur.getColumnIndex(Photo.PHOTO_URI));
		cur.close();
		return Uri.parse(image_uri);
	}

	/**
	 * method to get photo Uri of the contact from address book
	 * 
	 * @return Uri if any image of the contact exists in address book else null
	 */
	public Uri getPhotoUri() {
		Uri photoUri = null;
		Cursor cur = null;
		try {
			ContentResolver cResolver = context.getContentResolver();
			cur = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + "=" + getID() + " AND "
							+ ContactsContract.Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE
							+ "'", null, null);
			if (cur == null) {
				return photoUri;
			}
			if (!cur.moveToFirst()) {
				cur.close();
				return photoUri;
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
			e.printStackTrace();
			return photoUri;
		}
		// This returns the contact's photo directory URI, not the stored PHOTO_URI, and builds it
		// only after a photo row is confirmed.
		Uri contactUri = ContentUris.withAppendedId(
				Contacts.CONTENT_URI,
				getID());
		photoUri = Uri.withAppendedPath(contactUri,
				Contacts.Photo.CONTENT_DIRECTORY);
		cur.close();
		return photoUri;
	}

	/**
	 * 
	 * @return name of contact
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return id of the contact
	 */
	public long getID() {
		return id;
	}

	/**
	 * return type of contact
	 */
	public String getType() {
		return type;
	}

	/**
	 * return number of the contact
	 */
	public String getNumber() {
		return number;
	}
}
