/*
 * Runs a call-recording settings screen: each choice is saved in the private preferences file
 * "pre" and shown by swapping button backgrounds or radio check states. onCreate sets up the
 * database singleton and finds the views. It creates a folder on external storage, loads contact
 * names and the saved contact selection, then repaints every control from stored values. Handlers
 * that take a View each write one setting. The contact picker edits a working list
 * (selectedContact), and only onClickSave copies it to saveSelectedContact and the database.
 * Picking a clearing interval cancels and reschedules a repeating alarm that starts
 * MyAlarmService, and the enable flag switches IncomingCallReceiver on or off through
 * PackageManager.
 */
package com.milelia.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilaVio.db.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CallRecorderActivity extends Activity {
	static Boolean checkFlag = Boolean.valueOf(true);
	private static final String TAG = CallRecorderActivity.class.getSimpleName();

	private boolean firstLogin = false;

	/**
	 * None of these buttons has a checked state: the current choice is shown only by giving the
	 * chosen button the button_enabled (or button_disabled) background and the others
	 * button_default.
	 */
	Button shareButton, rateButton, feedbackButton, customizeButton,
			autoButton, manualButton, allButton, bothButton, onlyIncomingButton,
			onlyOutgoingButton, buttonEnable, buttonDisable, showNotification,
			dontShowNotification, showToasts, dontShowToasts, oneMinute, unlimitedTime;
	AlertDialog.Builder builder;
	HashMap<String, String> contacts = new HashMap<String, String>();
	View dialogView;
	/**
	 * Working selection of contact names, changed live by the picker dialog; onClickExit rolls it
	 * back from saveSelectedContact.
	 */
	ArrayList<String> selectedContact = new ArrayList<String>();
	/**
	 * Last confirmed selection; updateContacts writes this list, not the working one, to the
	 * database.
	 */
	ArrayList<String> saveSelectedContact = new ArrayList<String>();
	/**
	 * Display names in cursor order; an index here is the same as an item position in the picker,
	 * which the dialog listener relies on.
	 */
	ArrayList<String> arrContact = new ArrayList<String>();
	DialogInterface.OnMultiChoiceClickListener contactsDialogListener;
	SharedPreferences prefSettings;
	/**
	 * The picker currently open; onClickSave, onClickExit and onClickCheckbox call dismiss on it,
	 * so they expect onCallDialog to have run first.
	 */
	AlertDialog dialog;
	DbManager dbManager;
	RelativeLayout rl_contactFiltering;
	RelativeLayout rl_callFiltering;
	/**
	 * Set by setAlarmManager or lazily in changeButtonStatus, and kept so the alarm can be
	 * cancelled.
	 */
	PendingIntent pendingIntent;
	AlarmManager mAlarmManager;
	private RadioButton neverButton;
	private RadioButton everyMonthButton;
	private RadioButton everyWeekButton;
	private RadioButton twoDayButton;
	/**
	 * Select-all box inside the picker; it is looked up again each time onCallDialog inflates a
	 * new dialog view.
	 */
	CheckBox check;
	PackageManager packageManager;
	/**
	 * Component whose enabled state follows the "enableRecord" preference.
	 */
	ComponentName cn;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//for data base control
		DbManager.createInstance(getApplicationContext());
		dbManager = DbManager.getInstance();

		buttonEnable = (Button) findViewById(R.id.btn_enable);
		buttonDisable = (Button) findViewById(R.id.btn_disable);
		autoButton = (Button) findViewById(R.id.btn_auto);
		manualButton = (Button) findViewById(R.id.btn_manual);
		allButton = (Button) findViewById(R.id.btn_all);
		rateButton = (Button) findViewById(R.id.btn_rate);
		shareButton = (Button) findViewById(R.id.btn_share);
		feedbackButton = (Button) findViewById(R.id.btn_feedback);
		customizeButton = (Button) findViewById(R.id.btn_custom);
		showNotification = (Button) findViewById(R.id.btn_NotificationEnabled);
		dontShowNotification = (Button) findViewById(R.id.btn_NotificationDisabled);
		showToasts = (Button) findViewById(R.id.btn_showToastsEnabled);
		dontShowToasts = (Button) findViewById(R.id.btn_showToastsDisabled);
		rl_contactFiltering = (RelativeLayout) findViewById(R.id.rl_layout3);
		rl_callFiltering = (RelativeLayout) findViewById(R.id.rl_layout4);
		
		

		bothButton = (Button) findViewById(R.id.btn_both);
		onlyIncomingButton = (Button) findViewById(R.id.btn_incoming);
		onlyOutgoingButton = (Button) findViewById(R.id.btn_outgoing);
		

		oneMinute = (Button) findViewById(R.id.btn_two_min);
		unlimitedTime = (Button) findViewById(R.id.btn_unlimited);

		twoDayButton = (RadioButton) findViewById(R.id.two_days);
		everyWeekButton = (RadioButton) findViewById(R.id.every_week);
		everyMonthButton = (RadioButton) findViewById(R.id.every_month);
		neverButton = (RadioButton) findViewById(R.id.never);
		// alarm manager for cleaning the recording
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		packageManager = getApplicationContext().getPackageManager();
		cn = new ComponentName(getApplicationContext(),
				IncomingCallReceiver.class);
		
		// Every setting below is read from and committed to this one private file.
		prefSettings = getSharedPreferences("pre",
				Context.MODE_PRIVATE);
		

		// mkdirs returns false when the folder already exists; the result is ignored, so later
		// launches go on normally.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/call recorder");
		file.mkdirs();
		
		// the licensed version hides the ad, the demo is limited to the short recording time
		boolean appDemo = prefSettings.getBoolean("Demo_Pref", true);
		if (!appDemo)
			findViewById(R.id.iv_add).setVisibility(View.GONE);
		else {
			// Every demo start writes 60000 back to "recording_time", so a different value cannot
			// carry over into a demo session.
			SharedPreferences.Editor prefEditor = prefSettings.edit();
			prefEditor.putInt("recording_time", 60000);
			oneMinute.setBackgroundResource(R.drawable.button_enabled);
            unlimitedTime.setBackgroundResource(R.drawable.button_default);
			prefEditor.commit();

		}

		// load the phone contacts and the saved contact selection from db
		getContactData();
		// Must run after getContactData only for the picker; it fills both the saved and the
		// working selection from the database.
		getDataFromDb();

		// With no stored value the default true is used, so a fresh install starts with the
		// receiver enabled; setting the component here each launch keeps it matching the flag.
		if (prefSettings.getBoolean("enableRecord", true)) {
			buttonEnable.setBackgroundResource(R.drawable.button_enabled);
			buttonDisable.setBackgroundResource(R.drawable.button_default);
			packageManager.setComponentEnabledSetting(cn,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			buttonEnable.setBackgroundResource(R.drawable.button_default);
			buttonDisable.setBackgroundResource(R.drawable.button_disabled);
			packageManager.setComponentEnabledSetting(cn,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}

		if (prefSettings.getBoolean("show_notification", true)) {
			showNotification.setBackgroundResource(R.drawable.button_enabled);
			dontShowNotification.setBackgroundResource(R.drawable.button_default);
		} else {
			showNotification.setBackgroundResource(R.drawable.button_default);
			dontShowNotification
					.setBackgroundResource(R.drawable.button_disabled);
		}

		if (prefSettings.getBoolean("show_toasts", true)) {
			showToasts.setBackgroundResource(R.drawable.button_enabled);
			dontShowToasts.setBackgroundResource(R.drawable.button_default);
		} else {
			showToasts.setBackgroundResource(R.drawable.button_default);
			dontShowToasts.setBackgroundResource(R.drawable.button_disabled);
		}

		// Manual mode hides both filtering sections; onClickAuto and onClickManual toggle the same
		// two layouts.
		if (prefSettings.getBoolean("enableAutoRecord", true)) {
			autoButton.setBackgroundResource(R.drawable.button_enabled);
			manualButton.setBackgroundResource(R.drawable.button_default);
			rl_contactFiltering.setVisibility(View.VISIBLE);
			rl_callFiltering .setVisibility(View.VISIBLE);
		} else {
			autoButton.setBackgroundResource(R.drawable.button_default);
			manualButton.setBackgroundResource(R.drawable.button_enabled);
			rl_contactFiltering.setVisibility(View.GONE);
			rl_callFiltering .setVisibility(View.GONE);
		}

		if (prefSettings.getBoolean("recordAllCalls", true)) {
			allButton.setBackgroundResource(R.drawable.button_enabled);
			customizeButton.setBackgroundResource(R.drawable.button_default);
		} else {
			allButton.setBackgroundResource(R.drawable.button_default);
			customizeButton.setBackgroundResource(R.drawable.button_enabled);
		}
		
		// Any stored value other than 60000 counts as unlimited, e.g. the 30000000 written by
		// onClickUnlimitedTime.
		if (prefSettings.getInt("recording_time", 60000) == 60000) {
			oneMinute.setBackgroundResource(R.drawable.button_enabled);
            unlimitedTime.setBackgroundResource(R.drawable.button_default);
			
		} else {
			oneMinute.setBackgroundResource(R.drawable.button_default);
            unlimitedTime.setBackgroundResource(R.drawable.button_enabled);
		}
		
		// changeButtonStatus writes exactly one of these four flags as true, so after any choice
		// only one of these checks applies. With nothing stored, only "never" (default true)
		// checks its radio.
		if (prefSettings.getBoolean("two_days", false)) {
			twoDayButton.setChecked(true);
		}

		if (prefSettings.getBoolean("one_week", false)) {
			everyWeekButton.setChecked(true);
		}

		if (prefSettings.getBoolean("one_month", false)) {
			everyMonthButton.setChecked(true);
		}

		if (prefSettings.getBoolean("never", true)) {
			neverButton.setChecked(true);
		}
		
		if (prefSettings.getBoolean("record_both", true)) {
			bothButton.setBackgroundResource(R.drawable.button_enabled);
			onlyIncomingButton.setBackgroundResource(R.drawable.button_default);
			onlyOutgoingButton.setBackgroundResource(R.drawable.button_default);
		}

		// When record_both is false, record_only_incoming picks the direction: onClickOutgoing
		// stores false/false, which lands in the else branch and highlights the outgoing button.
		if (!prefSettings.getBoolean("record_both", true)) {
			if (prefSettings.getBoolean("record_only_incoming", false)) {
				bothButton.setBackgroundResource(R.drawable.button_default);
				onlyIncomingButton
						.setBackgroundResource(R.drawable.button_enabled);
				onlyOutgoingButton
						.setBackgroundResource(R.drawable.button_default);
			} else {
				bothButton.setBackgroundResource(R.drawable.button_default);
				onlyIncomingButton
						.setBackgroundResource(R.drawable.button_default);
				onlyOutgoingButton
						.setBackgroundResource(R.drawable.button_enabled);
			}

		}

	}

	/**
	 * Nothing is repainted here; controls are synced only in onCreate and in the click handlers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	// method for click listeners
	public void onClickEnable(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
        // Default false here: with no stored flag the click counts as a change and enables the
        // receiver instead of reporting "already enabled". The commit below runs in both branches,
        // even when nothing was put.
        if (prefSettings.getBoolean("enableRecord", false)) {
            Toast.makeText(CallRecorderActivity.this,
                    "Recording already enabled", Toast.LENGTH_SHORT).show();
        } else {
            buttonEnable.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.button_enabled));
            buttonDisable.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_default));
            Toast.makeText(CallRecorderActivity.this, "Recording enabled",
                    Toast.LENGTH_SHORT).show();
            // enable the call receiver
            packageManager.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            prefEditor.putBoolean("enableRecord", true);

        }
        prefEditor.commit();
    }

    public void onClickDisable(View v) {
    	SharedPreferences.Editor prefEditor = prefSettings.edit();
        // Default true mirrors onClickEnable: with no stored flag the click disables instead of
        // reporting "already disabled".
        if (!prefSettings.getBoolean("enableRecord", true)) {
            Toast.makeText(CallRecorderActivity.this,
                    "Recording already disabled", Toast.LENGTH_SHORT).show();
        } else {
            buttonDisable.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_disabled));
            buttonEnable.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_default));
            Toast.makeText(CallRecorderActivity.this, "Recording disabled",
                    Toast.LENGTH_SHORT).show();
            // disable the call receiver
            packageManager.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            prefEditor.putBoolean("enableRecord", false);

        }
        prefEditor.commit();
    }

    /**
     * Stores the mode without checking the current one; repeated clicks just rewrite the same
     * value.
     */
    public void onClickAuto(View v) {
    	SharedPreferences.Editor prefEditor = prefSettings.edit();
        autoButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_enabled));
        manualButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_default));
        rl_contactFiltering.setVisibility(View.VISIBLE);
        rl_callFiltering.setVisibility(View.VISIBLE);
        prefEditor.putBoolean("enableAutoRecord", true);
        prefEditor.commit();
    }

    public void onClickManual(View v) {
    	SharedPreferences.Editor prefEditor = prefSettings.edit();
        manualButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_enabled));
        autoButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_default));
        rl_contactFiltering.setVisibility(View.GONE);
        rl_callFiltering.setVisibility(View.GONE);
        prefEditor.putBoolean("enableAutoRecord", false);
        prefEditor.commit();
    }

    /**
     * Only the flag changes; the contacts table keeps the last saved selection.
     */
    public void onClickAll(View v) {
    	SharedPreferences.Editor prefEditor = prefSettings.edit();
        allButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_enabled));
        customizeButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_default));
        prefEditor.putBoolean("recordAllCalls", true);
        prefEditor.commit();
    }

	/**
	 * "recordAllCalls" is set to false only when the picker's save handler runs, not when it
	 * opens.
	 */
	public void onClickCustomize(View v) {
		// show contact list
		onCallDialog();
	}
	
	/**
	 * Builds a fresh multi-choice dialog each time because the checked states are passed in once,
	 * at build time. A name is marked checked when any equal string is in selectedContact.
	 */
	public void onCallDialog() {
		boolean[] checkedContacts = new boolean[arrContact.size()];
		int count = arrContact.size();

		for (int i = 0; i < count; i++)
			checkedContacts[i] = selectedContact.contains(arrContact.get(i));

		dialogView = LayoutInflater.from(CallRecorderActivity.this).inflate(
				R.layout.contactlist_dialog, null);
		check = (CheckBox) dialogView.findViewById(R.id.select);
		// Compares counts only: with 3 contacts and 3 selected names the select-all box starts
		// checked; with no contacts at all 0 == 0 also checks it.
		if (selectedContact.size() == arrContact.size())
			check.setChecked(true);
		else
			check.setChecked(false);

		// Keeps selectedContact and the select-all box in step with each tick; remove drops the
		// first equal name from the list.
		contactsDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if (isChecked)
					selectedContact.add (arrContact.get(which));
				else
					selectedContact.remove(arrContact.get(which));

				if (selectedContact.size() == arrContact.size())
					check.setChecked(true);
				else
					check.setChecked(false);
			}

		};

		builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Contacts");
		// Items come from arrContact in the same order as checkedContacts, so `which` in the
		// listener indexes arrContact.
		builder.setMultiChoiceItems(
				arrContact.toArray(new CharSequence[arrContact.size()]),
				checkedContacts, contactsDialogListener);

		builder.setView(dialogView);
		dialog = builder.create();
		// The back key cannot close the picker; it closes through the dismiss calls in the
		// handlers, which also settle the two selection lists.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Confirms the picker: custom filtering is switched on, the working selection becomes the
	 * saved one, and the database is rewritten from it.
	 */
	public void onClickSave(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		prefEditor.putBoolean("recordAllCalls", false);
		customizeButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_enabled));
        allButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_default));
        prefEditor.commit();
        saveSelectedContact.clear();
        // clone gives a separate list holding the same strings, so later ticks in the picker do
        // not change the saved copy.
        saveSelectedContact = (ArrayList<String>) selectedContact.clone();
        dialog.dismiss();
        // write the selection to db
        updateContacts();
	}

	/**
	 * Discards the picker's changes by copying the saved selection back into the working list.
	 */
	public void onClickExit(View v) {
		selectedContact.clear();
		selectedContact = (ArrayList<String>) saveSelectedContact.clone();
		dialog.dismiss();
	}

	/**
	 * The open dialog's list cannot change its ticks, so after selecting or clearing everything
	 * the dialog is closed and rebuilt. setChecked after onCallDialog acts on the new dialog's
	 * box, because onCallDialog reassigns check.
	 */
	public void onClickCheckbox(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		if (check.isChecked()) {
			selectAllContacts();
			dialog.dismiss();
			onCallDialog();
			check.setChecked(true);
			prefEditor.putBoolean("check", true);
		} else {
			deselectAllContacts();
			dialog.dismiss();
			onCallDialog();
			check.setChecked(false);
			prefEditor.putBoolean("check", false);
		}
		prefEditor.commit();
	}

	/**
	 * Rebuilds the working selection as a full copy of arrContact, in the same order and with any
	 * repeated names.
	 */
	private void selectAllContacts() {
		int count = arrContact.size();

		selectedContact.clear();
		for (int i = 0; i < count; i++)
			selectedContact.add(arrContact.get(i));
	}

	private void deselectAllContacts() {
		selectedContact.clear();
	}

	/**
	 * Empties the table first, then inserts saveSelectedContact, so entries removed in the picker
	 * do not remain stored.
	 */
	private void updateContacts() {
		dbManager.clearTable("contacts_table");
		dbManager.updateNewContactDataToDB(saveSelectedContact);
	}

	private void getDataFromDb() {
		saveSelectedContact = dbManager.getContactDataFromDB();
		selectedContact = dbManager.getContactDataFromDB();
	}

	/**
	 * record_only_incoming is left as it is; onCreate ignores it while record_both is true.
	 */
	public void onClickBoth(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		bothButton.setBackgroundResource(R.drawable.button_enabled);
		onlyIncomingButton.setBackgroundResource(R.drawable.button_default);
		onlyOutgoingButton.setBackgroundResource(R.drawable.button_default);
		prefEditor.putBoolean("record_both", true);
		prefEditor.commit();
	}

	/**
	 * Both flags are written together so that onCreate, which checks record_both first, restores
	 * this choice.
	 */
	public void onClickIncoming(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		bothButton.setBackgroundResource(R.drawable.button_default);
		onlyIncomingButton.setBackgroundResource(R.drawable.button_enabled);
		onlyOutgoingButton.setBackgroundResource(R.drawable.button_default);
		prefEditor.putBoolean("record_only_incoming", true);
		prefEditor.putBoolean("record_both", false);
		prefEditor.commit();
	}

	public void onClickOutgoing(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		bothButton.setBackgroundResource(R.drawable.button_default);
		onlyIncomingButton.setBackgroundResource(R.drawable.button_default);
		onlyOutgoingButton.setBackgroundResource(R.drawable.button_enabled);
		prefEditor.putBoolean("record_only_incoming", false);
		prefEditor.putBoolean("record_both", false);
		prefEditor.commit();
	}

	/**
	 * The four notification and toast handlers each store one boolean and repaint their pair of
	 * buttons; the "don't" buttons use button_disabled instead of button_enabled.
	 */
	public void onClickShowNotification(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		showNotification.setBackgroundResource(R.drawable.button_enabled);
		dontShowNotification.setBackgroundResource(R.drawable.button_default);
		prefEditor.putBoolean("show_notification", true);
		prefEditor.commit();
	}

	public void onClickDontShowNotification(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		showNotification.setBackgroundResource(R.drawable.button_default);
		dontShowNotification.setBackgroundResource(R.drawable.button_disabled);
		prefEditor.putBoolean("show_notification", false);
		prefEditor.commit();
	}

	public void onClickShowToasts(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		showToasts.setBackgroundResource(R.drawable.button_enabled);
		dontShowToasts.setBackgroundResource(R.drawable.button_default);
		prefEditor.putBoolean("show_toasts", true);
		prefEditor.commit();
	}

	public void onClickDontShowToasts(View v) {
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		showToasts.setBackgroundResource(R.drawable.button_default);
		dontShowToasts.setBackgroundResource(R.drawable.button_disabled);
		prefEditor.putBoolean("show_toasts", false);
		prefEditor.commit();
	}
	
	/**
	 * The first run is `hours` from now, then it repeats every `millis`. Example: (172800000L, 48)
	 * fires first 48 hours ahead and then every 172800000 ms (48 × 3600000). The same Intent and
	 * request code 0 give a PendingIntent equal to the one changeButtonStatus cancels.
	 */
	private void setAlarmManager(long millis, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.HOUR, hours);
        Intent mIntent = new Intent(getApplicationContext(),
                MyAlarmService.class);
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                mIntent, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), millis, pendingIntent);
    }
	
	/**
	 * The selection keeps only contacts with HAS_PHONE_NUMBER equal to '1'; with no sort order the
	 * provider's default order is used, and equal display names are kept as separate entries.
	 */
	private void getContactData() {
		 String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";
		    ContentResolver cr = getContentResolver();
		    Cursor con = cr.query(
		      ContactsContract.Contacts.CONTENT_URI, null,
		      SELECTION,
		      null, null);
		   while (con.moveToNext()) {
		    String name = con.getString(con
		      .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		    arrContact.add(name);
		   }
		   con.close();
	}
	
	
	/**
	 * The demo flag chooses which of the two store listings opens.
	 */
	public void onClickRate(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		boolean appDemo = prefSettings.getBoolean("Demo_Pref", true);
		if (appDemo)
			intent.setData(Uri.parse("market://details?id=com.milelia.service"));
		else
			intent.setData(Uri.parse("market://details?id=com.milelia.service.license"));

		startActivity(intent);
	}
	
	
	/**
	 * Sends plain text through a chooser, so any app handling ACTION_SEND can take it, not only
	 * mail apps.
	 */
	public void onClickShare(View v) {
		final String myBodyText = "Hi, I am enjoying the Call Recorder Android Application. You can also check it out on your Android phone";
		final String mySubjectText = "Check out the Call Recorder app for android";

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				mySubjectText);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myBodyText);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	public void onClickFeedback(View v) {
		Intent mIntent = new Intent();
		mIntent.setClassName(getApplicationContext(),
				FaqListScreen.class.getName());
		startActivity(mIntent);
	}
	
	/**
	 * All four radio handlers pass their view id to changeButtonStatus, which switches on R.id
	 * values.
	 */
	public void onClickClearTwoDays(View v) {
		changeButtonStatus(v.getId());
	}

	public void onClickClearEveryWeek(View v) {
		changeButtonStatus(v.getId());
	}

	public void onClickClearEveryMonth(View v) {
		changeButtonStatus(v.getId());
	}

	public void onClickClearNever(View v) {
		changeButtonStatus(v.getId());
	}

	/**
	 * Clears all four radios first and then checks the chosen one, so only one stays checked. The
	 * old alarm is cancelled before a new one is set, so a new interval replaces the old one
	 * instead of running beside it.
	 */
	private void changeButtonStatus(int id) {
		twoDayButton.setChecked(false);
		everyWeekButton.setChecked(false);
		everyMonthButton.setChecked(false);
		neverButton.setChecked(false);
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		// an equal pending intent is needed to cancel an alarm set in an earlier session
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getService(getApplicationContext(), 0,
					new Intent(getApplicationContext(), MyAlarmService.class), 0);
		}
		switch (id) {
		case R.id.two_days:
			mAlarmManager.cancel(pendingIntent);
			twoDayButton.setChecked(true);
			setAlarmManager(172800000L, 48);
			prefEditor.putBoolean("two_days", true);
			prefEditor.putBoolean("one_week", false);
			prefEditor.putBoolean("one_month", false);
			prefEditor.putBoolean("never", false);
			break;
		// Week: first run 168 hours ahead, then every 604800000 ms (7 × 24 × 3600000).
		case R.id.every_week:
			everyWeekButton.setChecked(true);
			mAlarmManager.cancel(pendingIntent);
			setAlarmManager(604800000L, 168);
			prefEditor.putBoolean("two_days", false);
			prefEditor.putBoolean("one_week", true);
			prefEditor.putBoolean("one_month", false);
			prefEditor.putBoolean("never", false);
			break;
		// Month: first run 720 hours (30 days) ahead, then every 2592000000 ms (30 × 24 ×
		// 3600000).
		case R.id.every_month:
			everyMonthButton.setChecked(true);
			mAlarmManager.cancel(pendingIntent);
			setAlarmManager(2592000000L, 720);
			prefEditor.putBoolean("two_days", false);
			prefEditor.putBoolean("one_week", false);
			prefEditor.putBoolean("one_month", true);
			prefEditor.putBoolean("never", false);
			break;
		// Never only cancels; no new alarm is scheduled.
		case R.id.never:
			mAlarmManager.cancel(pendingIntent);
			neverButton.setChecked(true);
			prefEditor.putBoolean("two_days", false);
			prefEditor.putBoolean("one_week", false);
			prefEditor.putBoolean("one_month", false);
			prefEditor.putBoolean("never", true);
			break;

		default:
			break;
		}

		prefEditor.commit();
	}

	/**
	 * Builds the buy prompt that onClickUnlimitedTime opens with showDialog(0); Android calls this
	 * once per id and then reuses the dialog. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			View buyDialogView = LayoutInflater.from(
					CallRecorderActivity.this).inflate(
					R.layout.alert_dialog_buy, null);
			dialog = new AlertDialog.Builder(CallRecorderActivity.this)
					.setTitle(R.string.sorry).setView(buyDialogView)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id=com.milelia.service.license"));
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Empty listener: the dialog still closes when the button is
								// pressed, and nothing else happens.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			break;

		default:
			break;
		}

		return dialog;
	}
	
	/**
	 * In demo mode the value is not changed; the buy dialog is shown instead. Licensed mode stores
	 * 30000000, which onCreate later shows as unlimited.
	 */
	public void onClickUnlimitedTime(View v) {
        boolean appDemo = prefSettings.getBoolean("Demo_Pref", true);
        if (appDemo) {
        	showDialog(0);
        } else {
            SharedPreferences.Editor prefEditor = prefSettings.edit();
            prefEditor.putInt("recording_time", 30000000);
            prefEditor.commit();
            oneMinute.setBackgroundResource(R.drawable.button_default);
            unlimitedTime.setBackgroundResource(R.drawable.button_enabled);

        }

    }
	
	/**
	 * In demo mode the click does nothing, since onCreate has already stored 60000 and highlighted
	 * this button.
	 */
	public void onClickTwoMin(View v) {
        boolean appDemo = prefSettings.getBoolean("Demo_Pref", true);
        if (!appDemo) {
            SharedPreferences.Editor prefEditor = prefSettings.edit();
            prefEditor.putInt("recording_time", 60000);
            oneMinute.setBackgroundResource(R.drawable.button_enabled);
            unlimitedTime.setBackgroundResource(R.drawable.button_default);
            prefEditor.commit();
        }
    }
	
	/**
	 * Opens the same store listing as onClickMissedCall.
	 */
	public void onClickAddPro(View v) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.missed.activity"));

		startActivity(intent);
	}
	
	/**
	 * Back opens the promotion dialog instead of finishing; the screen closes through that
	 * dialog's Exit button, while cancelling the dialog keeps the screen open.
	 */
	@Override
	public void onBackPressed() {

		showPromotionDialog();
	}
	
	/**
	 * A new builder and dialog are made on each back press; nothing is cached in the fields.
	 */
	public void showPromotionDialog() {

		View promotionView = LayoutInflater.from(
				CallRecorderActivity.this).inflate(
				R.layout.promotion_screen, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CallRecorderActivity.this);
		builder.setCancelable(true);
		builder.setView(promotionView);
		builder.setTitle("Try our other Apps!!");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

						dialog.dismiss();
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Opens a store listing by package id, like the other promotion handlers.
	 */
	public void onClickYogaAdd(View v) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.yogaguru.activities"));

		startActivity(intent);
	}
	
	public void onClickMissedCall(View v) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.missed.activity"));

		startActivity(intent);
	}
	
	public void onClickRecipeAdd(View v) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.recipeguru.activities"));

		startActivity(intent);
	}

}
