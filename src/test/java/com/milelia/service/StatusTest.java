/*
 * Drives each control on the Status tab, CallRecorderActivity, and checks what it leaves behind.
 * That means values in the "pre" preferences, the receiver's enabled state in the package manager,
 * the saved contact list in DbManager, scheduled alarms, started activities, dialogs and toasts.
 * Each test starts a fresh app with the contacts Alice and Bob, so the contact picker always
 * offers those two.
 */
package com.milelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.prilaVio.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class StatusTest {

	private TabWidgetController tabs;
	private CallRecorderActivity status;
	private SharedPreferences prefs;

	@Before
	public void openTheStatusTab() {
		tabs = PhoneLauncher.start("Alice", "5550101", "Bob", "5550102");
		status = (CallRecorderActivity) PhoneLauncher.currentTab(tabs);
		prefs = status.getSharedPreferences("pre", Context.MODE_PRIVATE);
	}

	private void click(int id) {
		status.findViewById(id).performClick();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void disableAndEnableTurnTheCallReceiverOffAndOn() {
		PackageManager pm = status.getPackageManager();
		ComponentName receiver = new ComponentName(status, IncomingCallReceiver.class);

		// Disabling writes enableRecord false and turns IncomingCallReceiver off in the package
		// manager, so call broadcasts stop reaching it.
		click(R.id.btn_disable);
		assertFalse(prefs.getBoolean("enableRecord", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(receiver));

		click(R.id.btn_enable);
		assertTrue(prefs.getBoolean("enableRecord", false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(receiver));
		// Enabling when recording is already enabled changes nothing and only shows a toast.
		click(R.id.btn_enable);
		assertEquals("Recording already enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualHidesTheFiltersAndAutoShowsThem() {
		// Manual mode stores enableAutoRecord false and hides the filter rows rl_layout3 and
		// rl_layout4; auto mode shows them again.
		click(R.id.btn_manual);
		assertFalse(prefs.getBoolean("enableAutoRecord", true));
		assertEquals(View.GONE, status.findViewById(R.id.rl_layout3).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.rl_layout4).getVisibility());

		click(R.id.btn_auto);
		assertTrue(prefs.getBoolean("enableAutoRecord", false));
		assertEquals(View.VISIBLE, status.findViewById(R.id.rl_layout3).getVisibility());
	}

	private ListView openPicker() {
		click(R.id.btn_custom);
		// The picker dialog appears through the main looper, so the looper has to idle before the
		// latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = picker.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Alice", list.getItemAtPosition(0));
		assertEquals("Bob", list.getItemAtPosition(1));
		return list;
	}

	@Test
	public void customizeSavesTheTickedContactsAndExitDiscards() {
		ListView list = openPicker();
		// Ticks Alice; Save then turns record-all off and stores the ticked names.
		shadowOf(list).performItemClick(0);
		PhoneLauncher.tap(status.dialogView, "Save");
		assertFalse(prefs.getBoolean("recordAllCalls", true));
		assertEquals(Arrays.asList("Alice"), DbManager.getInstance().getContactDataFromDB());

		list = openPicker();
		shadowOf(list).performItemClick(1);
		// Exit leaves the stored list as it was, and reopening the picker ticks contacts from that
		// stored list, not from the last clicks.
		PhoneLauncher.tap(status.dialogView, "Exit");
		assertEquals(Arrays.asList("Alice"), DbManager.getInstance().getContactDataFromDB());
		list = openPicker();
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));

		// select ticks every contact; the list is then read again from the latest dialog after
		// idling.
		status.dialogView.findViewById(R.id.select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));

		// Choosing all sets recordAllCalls back to true.
		click(R.id.btn_all);
		assertTrue(prefs.getBoolean("recordAllCalls", false));
	}

	@Test
	public void directionChoicesAreStored() {
		// Each direction button sets flags: incoming gives record_both false and
		// record_only_incoming true, outgoing sets record_only_incoming false, and both sets
		// record_both true.
		click(R.id.btn_incoming);
		assertFalse(prefs.getBoolean("record_both", true));
		assertTrue(prefs.getBoolean("record_only_incoming", false));
		click(R.id.btn_outgoing);
		assertFalse(prefs.getBoolean("record_only_incoming", true));
		click(R.id.btn_both);
		assertTrue(prefs.getBoolean("record_both", false));
	}

	@Test
	public void notificationAndToastChoicesAreStored() {
		click(R.id.btn_NotificationDisabled);
		click(R.id.btn_showToastsDisabled);
		assertFalse(prefs.getBoolean("show_notification", true));
		assertFalse(prefs.getBoolean("show_toasts", true));
		click(R.id.btn_NotificationEnabled);
		click(R.id.btn_showToastsEnabled);
		assertTrue(prefs.getBoolean("show_notification", false));
		assertTrue(prefs.getBoolean("show_toasts", false));
	}

	/* the demo keeps the short recording time and offers the licensed version */
	@Test
	public void unlimitedInTheDemoShowsTheUpgradeDialog() {
		click(R.id.btn_unlimited);
		// The demo keeps recording_time at 60000 ms instead of lifting the limit.
		assertEquals(60000, prefs.getInt("recording_time", 0));
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
		// The positive button opens the licence package's store page.
		PhoneLauncher.press(upgrade, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.milelia.service.license",
				nextStarted().getDataString());
	}

	@Test
	public void cleanupAlarmStartsMyAlarmServiceAndNeverCancelsIt() throws Exception {
		ShadowAlarmManager alarms = shadowOf(
				(AlarmManager) status.getSystemService(Context.ALARM_SERVICE));
		// Two days gives a repeating RTC_WAKEUP alarm every 172800000 ms, which is 2 × 24 × 3600 ×
		// 1000.
		click(R.id.two_days);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(172800000L, alarm.getIntervalMs());
		assertEquals(MyAlarmService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		File folder = new File(Environment.getExternalStorageDirectory(), "call recorder");
		new File(folder, "Alice_14-03-2025 10-20-30.amrx").createNewFile();
		DbManager.getInstance().addFavdata("Alice_14-03-2025 10-20-30.amrx");
		// Firing the alarm starts MyAlarmService, which empties the folder and the favourites
		// table.
		alarm.operation.send();
		PhoneLauncher.runServices();
		assertEquals(0, folder.list().length);
		assertTrue(DbManager.getInstance().getFavDataFromDB().isEmpty());

		click(R.id.every_week);
		// A week is 7 × 86400000 = 604800000 ms, and afterwards only the weekly option is left
		// checked.
		assertEquals(604800000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		for (int id : new int[] {R.id.two_days, R.id.every_week, R.id.every_month, R.id.never})
			assertEquals(id == R.id.every_week, ((Checkable) status.findViewById(id)).isChecked());
		click(R.id.never);
		// Choosing never leaves no alarm scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void rateShareFeedbackAndProBanner() {
		click(R.id.btn_rate);
		// Rate opens this app's store page, share opens a chooser, feedback opens the FAQ screen
		// and the banner opens another app's store page.
		assertEquals("market://details?id=com.milelia.service", nextStarted().getDataString());
		click(R.id.btn_share);
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		click(R.id.btn_feedback);
		assertEquals(FaqListScreen.class.getName(), nextStarted().getComponent().getClassName());
		click(R.id.iv_add);
		assertEquals("market://details?id=com.missed.activity", nextStarted().getDataString());
	}

	@Test
	public void backShowsThePromotionDialogWhoseExitFinishes() {
		// Back does not finish at once; it shows the promotion dialog, and only that dialog's
		// positive button finishes the activity.
		status.onBackPressed();
		AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try our other Apps!!", shadowOf(promotion).getTitle().toString());
		assertFalse(status.isFinishing());
		PhoneLauncher.press(promotion, DialogInterface.BUTTON_POSITIVE);
		assertTrue(status.isFinishing());
	}
}
