package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the phone's contacts provider (a device part, not the app's: no manifest entry),
 * which the host here lacks. Holds contacts in memory and answers the queries the app makes: a
 * phone lookup by number, a contact's photo data row (only when a photo was given), and a picked
 * phone entry's number (data/phones/ID). Register it for ContactsContract.AUTHORITY.
 */
public class ContactsStandIn extends ContentProvider {

	private static final Pattern CONTACT_ID = Pattern.compile(ContactsContract.Data.CONTACT_ID + "=(\\d+)");

	private final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a contact with a mobile number and, when photoUri is not null, a photo; gives its id. */
	public long addContact(String name, String number, String photoUri) {
		Map<String, Object> contact = new HashMap<String, Object>();
		long id = contacts.size() + 1;
		contact.put(ContactsContract.PhoneLookup._ID, id);
		contact.put(ContactsContract.Data.CONTACT_ID, id);
		contact.put(ContactsContract.PhoneLookup.DISPLAY_NAME, name);
		contact.put(ContactsContract.PhoneLookup.NUMBER, number);
		contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		contact.put(ContactsContract.PhoneLookup.TYPE,
				String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
		contact.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		contact.put(ContactsContract.CommonDataKinds.Photo.PHOTO_URI, photoUri);
		contacts.add(contact);
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
			String digits = path.get(1).replaceAll("[^0-9]", "");
			for (Map<String, Object> contact : contacts) {
				String number = (String) contact.get(ContactsContract.PhoneLookup.NUMBER);
				if (!digits.isEmpty() && number.replaceAll("[^0-9]", "").equals(digits)) {
					rows.add(contact);
				}
			}
		} else if (path.size() == 1 && path.get(0).equals("data") && selection != null
				&& selection.contains(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
			Matcher id = CONTACT_ID.matcher(selection);
			Map<String, Object> contact = id.find() ? find(Long.parseLong(id.group(1))) : null;
			if (contact != null && contact.get(ContactsContract.CommonDataKinds.Photo.PHOTO_URI) != null) {
				rows.add(contact);
			}
		} else if (path.size() == 3 && path.get(0).equals("data") && path.get(1).equals("phones")) {
			Map<String, Object> contact = find(Long.parseLong(path.get(2)));
			if (contact != null) {
				rows.add(contact);
			}
		} else {
			return null;
		}
		if (projection == null) {
			projection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.Data.CONTACT_ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER,
					ContactsContract.PhoneLookup.TYPE, ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Photo.PHOTO_URI };
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private Map<String, Object> find(long id) {
		return id >= 1 && id <= contacts.size() ? contacts.get((int) id - 1) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
