/*
 * Stands in for the phone's contacts provider, which Robolectric does not have: registered for
 * ContactsContract.AUTHORITY by the launcher and the tests. It keeps the contacts inserted
 * through ContentResolver.insert (a display name and a phone number each) in an in-memory
 * database and answers the two queries that the app makes.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

public class ContactsProvider extends ContentProvider {

	private static final String TABLE = "contacts";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table " + TABLE + " (" + Contacts._ID + " integer primary key, "
				+ Contacts.DISPLAY_NAME + " text, " + Phone.NUMBER + " text, "
				+ Contacts.HAS_PHONE_NUMBER + " integer)");
		return true;
	}

	/* values: Contacts.DISPLAY_NAME and Phone.NUMBER */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(Contacts.HAS_PHONE_NUMBER,
				TextUtils.isEmpty(values.getAsString(Phone.NUMBER)) ? 0 : 1);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert(TABLE, null, row));
	}

	/* Contacts.CONTENT_URI, or PhoneLookup.CONTENT_FILTER_URI with a number appended */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
			// Number lookup here is exact string equality, unlike the phone's provider, which
			// matches numbers loosely after normalizing them.
			selection = Phone.NUMBER + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * This stub never deletes or updates rows and reports 0 changed, unlike the phone's contacts
	 * provider, which changes the matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
