/*
 * Turns phone-state broadcasts into commands for RecorderService. A dial or ringing broadcast only
 * stores the number and the call's direction in the "pre" preferences. The off-hook broadcast
 * carries no number of its own, so it reads them back, resolves the contact name and starts the
 * service with the number, the name and the not-in-list flag. An idle broadcast starts the service
 * again with the off-hook extra false, to end the call. A dial or ringing broadcast therefore has
 * to arrive before off-hook.
 */
package com.milelia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.prilaVio.db.DbManager;
import com.prilaVio.util.Constants;

/*
 * Receives the phone's call broadcasts and hands each call to RecorderService. Each broadcast
 * reaches a new receiver, so the number and direction are kept in the preferences.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefSettings = context.getSharedPreferences("pre",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Stays null for any other state, so such a broadcast only commits the editor and starts
		// nothing.
		Intent serviceIntent = null;
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			prefEditor.putString(Constants.CONTACT_PHONENUMBER,
					intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			prefEditor.putBoolean(Constants.INCOMING, false);
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			prefEditor.putString(Constants.CONTACT_PHONENUMBER,
					intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			prefEditor.putBoolean(Constants.INCOMING, true);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			String number = prefSettings.getString(Constants.CONTACT_PHONENUMBER, null);
			String name = getContactName(context, number);
			// The getInstance calls below depend on the instance set up here.
			DbManager.createInstance(context.getApplicationContext());
			// True only when record-all is switched off and the name is missing from the saved
			// list; an unset record-all counts as on. The list is matched by name, so a caller
			// with no contact is compared by number. The filter stored next is a plain equality:
			// an incoming call with only-incoming on gives true == true, so true, while an
			// outgoing call gives false == true, so false.
			boolean contactNotInList = !prefSettings.getBoolean(Constants.RECORD_ALL_CALLS, true)
					&& !DbManager.getInstance().getContactDataFromDB().contains(name);
			// the service reads this as "this call's direction is to be recorded"
			prefEditor.putBoolean(Constants.RECORD_FILTER,
					prefSettings.getBoolean(Constants.INCOMING, false)
							== prefSettings.getBoolean(Constants.RECORD_ONLY_INCOMING, false));
			prefEditor.putString(Constants.LAST_RECORDED, name);
			serviceIntent = recorderIntent(context, true);
			serviceIntent.putExtra(Constants.CONTACT_PHONENUMBER, number);
			serviceIntent.putExtra(Constants.CONTACT_NAME_PHONE, name);
			serviceIntent.putExtra(Constants.CONTACT_NOT_IN_LIST, contactNotInList);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			serviceIntent = recorderIntent(context, false);
		}
		// commit writes synchronously, so the filter, number and direction are stored before the
		// service is started below.
		prefEditor.commit();
		if (serviceIntent != null)
			context.startService(serviceIntent);
	}

	/**
	 * Start and stop share one action; only the boolean extra tells RecorderService which one it
	 * is.
	 */
	private static Intent recorderIntent(Context context, boolean offhook) {
		Intent intent = new Intent(context, RecorderService.class);
		intent.setAction("com.milelia.service.OFFSHOOK_TRUE");
		intent.putExtra(Constants.OFFSHOOK_STATE_TRUE, offhook);
		return intent;
	}

	/* the contact's display name for the number, else the number itself */
	private static String getContactName(Context context, String number) {
		// Kept when the lookup finds no row or the resolver returns no cursor.
		String name = number;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// Only the first matching contact is used.
			if (cursor.moveToFirst())
				name = cursor.getString(0);
			cursor.close();
		}
		return name;
	}
}
