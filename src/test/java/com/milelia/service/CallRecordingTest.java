/*
 * Exercises IncomingCallReceiver and RecorderService together by broadcasting phone states and
 * checking what the phone would show. It looks at the static RecorderService.recorder with its
 * shadow state and output path, at notifications found by ticker text, and at toasts. Every
 * broadcast is followed by PhoneLauncher.runServices, so before any assertion runs the receiver
 * has stored its preferences and the service has handled the intent. Each test starts from a
 * freshly launched app whose contacts are Alice and Bob, and the Status tab's buttons choose the
 * recording mode.
 */
package com.milelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import com.milelia.service.host.ShadowFailingRecorder;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

	private Application app;
	private CallRecorderActivity status;

	@Before
	public void startTheApp() {
		// The recorder is a static field, so it is cleared here; otherwise a previous test's
		// instance could pass or break the assertions.
		RecorderService.recorder = null;
		status = (CallRecorderActivity) PhoneLauncher.currentTab(
				PhoneLauncher.start("Alice", "5550101", "Bob", "5550102"));
		app = RuntimeEnvironment.getApplication();
	}

	/* the phone's broadcasts */
	private void phone(String state, String number) {
		// The number extra is sent with every state, but only the receiver's ringing branch reads
		// it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		PhoneLauncher.runServices();
	}

	private void dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		// The dial broadcast stores the number as outgoing, and off-hook then follows with no
		// number, as in phone().
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	/**
	 * Returns the first notification whose ticker matches, or null, which the tests use to assert
	 * that a notice is absent.
	 */
	private Notification notification(String ticker) {
		for (Notification n : shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (ticker.equals(String.valueOf(n.tickerText)))
				return n;
		return null;
	}

	private void tap(String ticker) throws Exception {
		notification(ticker).contentIntent.send();
		// The notification's intent starts a service, so services are run before anything is
		// checked.
		PhoneLauncher.runServices();
	}

	private static ShadowMediaRecorder recording() {
		assertEquals(ShadowMediaRecorder.STATE_RECORDING,
				shadowOf(RecorderService.recorder).getState());
		return shadowOf(RecorderService.recorder);
	}

	@Test
	public void autoModeRecordsACallAndOffersTheRecordedFiles() throws Exception {
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		MediaRecorder recorder = RecorderService.recorder;
		String path = recording().getOutputPath();
		// The name is followed by the date as dd-MM-yyyy HH-mm-ss, then .amrx, the extension
		// incoming calls get; outgoing recordings end in .amry.
		assertTrue(path, path.matches(
				".*/call recorder/Alice_\\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-\\d\\d\\.amrx"));
		// Matches the recording_time of 60000 ms that the demo stores.
		assertEquals(60000, recording().getMaxDuration());
		assertTrue(notification("Recording Ongoing") != null);
		// Gives the View Records tab opened below a file to list, so that group 0 exists to be
		// expanded.
		new File(path).createNewFile(); // what the phone's recorder writes

		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertTrue(ShadowToast.showedToast("recording ended"));
		assertNull(notification("Recording Ongoing"));
		Intent open = shadowOf(notification("Call Recorded").contentIntent).getSavedIntent();
		assertEquals("com.milelia.service.action.VIEW_RECORDED", open.getAction());
		assertEquals("view_records", open.getStringExtra("tabType"));

		TabWidgetController tabs = PhoneLauncher.open(open);
		// The tab's list is filled on the main looper, so the looper has to idle before the
		// expansion is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) PhoneLauncher.currentTab(tabs)
				.findViewById(R.id.listexp);
		assertTrue(list.isGroupExpanded(0));
	}

	/* the recorder honours the notification and toast choices */
	@Test
	public void dontShowLeavesOutTheRecordedNoticeAndTheToasts() {
		status.findViewById(R.id.btn_NotificationDisabled).performClick();
		status.findViewById(R.id.btn_showToastsDisabled).performClick();
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		recording();
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(notification("Call Recorded"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/* a recorder that fails to start, or to stop after a very short call, is released */
	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void aFailedRecordingIsReleasedAndNotOfferedAsRecorded() {
		// Static switch read by ShadowFailingRecorder; while it is set, starting the recorder
		// fails and the service keeps no recorder.
		ShadowFailingRecorder.microphoneBusy = true;
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertNull(RecorderService.recorder);
		assertTrue(ShadowToast.showedToast("Recording could not be started"));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(notification("Call Recorded"));

		// On the second call recording starts, and ending it straight away is the very short case;
		// the recorder is released all the same.
		ShadowFailingRecorder.microphoneBusy = false;
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		MediaRecorder recorder = RecorderService.recorder;
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void manualModeRecordsFromTapToTap() throws Exception {
		status.findViewById(R.id.btn_manual).performClick();
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550199"); // in no contact
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		// Manual mode records nothing at off-hook; it only posts the tap notification used next.
		assertNull(RecorderService.recorder);

		tap("Tap to Start Recording");
		MediaRecorder recorder = RecorderService.recorder;
		// With no contact for the number, the file is named after the number itself.
		assertTrue(recording().getOutputPath().contains("/5550199_"));
		tap("Recording Ongoing");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertTrue(notification("Call Recorded") != null);
	}

	@Test
	public void anUntickedCallerOrAFilteredDirectionWaitsForATap() throws Exception {
		status.findViewById(R.id.btn_custom).performClick();
		// Saving with nothing ticked turns record-all off and leaves the contact list empty, so
		// Alice counts as not in the list.
		PhoneLauncher.tap(status.dialogView, "Save");
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertNull(RecorderService.recorder);
		assertTrue(notification("Tap to Start Recording") != null);
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);

		status.findViewById(R.id.btn_all).performClick();
		status.findViewById(R.id.btn_incoming).performClick();
		// Incoming-only combined with an outgoing call makes the receiver store the filter as
		// false, so again nothing starts until the tap, and the tapped recording gets the outgoing
		// extension.
		dial("5550101");
		assertNull(RecorderService.recorder);
		tap("Tap to Start Recording");
		assertTrue(recording().getOutputPath().endsWith(".amry"));
	}
}
