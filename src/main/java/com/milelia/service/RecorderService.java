/*
 * Runs call recording as a started service: each start intent is queued as a Message on a
 * background HandlerThread. ServiceHandler then reads the intent's action and extras to decide
 * whether to begin recording, show a tap-to-start or tap-to-stop foreground notification, or
 * finish. The MediaRecorder, output path, caller name and the "pre" preference flags
 * recordingState, auto_recording_started and manually_recording_started are shared by the handler,
 * startRecording and stopRecording. Notification taps come back into this same service through
 * PendingIntents, so one call can pass through handleMessage several times. All messages run on
 * one looper, one at a time, in arrival order.
 */
package com.milelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recording Service 
 *
 */
public class RecorderService extends Service {
	/**
	 * Static, so the recorder outlives a single message; it is set to null after release on every
	 * stop or failure path.
	 */
	static MediaRecorder recorder;
	/**
	 * Foreground notification ids; calling startForeground with the other id swaps which
	 * notification is pinned.
	 */
	private int ONGOING_NOTIFICATION = 1;
	private int ONGOING_START_NOTIFICATION = 2;
	NotificationManager nm; 
	private static String PATH;
	private static String phoneNumber; 
	private static String name;
	/**
	 * Assigned in handleMessage from the message data; startForegroundService adds ifTapped to
	 * this same bundle, so it only works after handleMessage has set it.
	 */
	Bundle bundle;
	Boolean recorderState;
	Boolean ifTapped;
	SharedPreferences prefSettings;
	private static final String TAG = RecorderService.class.getSimpleName();
	private final long maxFileSizeInBytes = 1000000;
	public AudioManager mAudioManager;
	/**
	 * The pattern has no slashes or colons, so the result can go straight into a file name, e.g.
	 * 05-03-2021 14-30-00.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
	String dt;
	Boolean contactNotInList = false;
	Boolean callIsFiltered = false;
	Boolean isStopTapped = false;
	Intent mIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Recorder setup and teardown run on this background thread rather than on the main thread
		// that calls onStartCommand.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// With START_STICKY the system may restart the service with a null intent; getExtras then
		// throws, the exception is caught and no message is queued.
		try {
			Bundle bundle = intent.getExtras();
			// The intent goes in obj so its action can be read, and the startId goes in arg1 so
			// handler paths can pass it to stopSelf.
			Message msg = mServiceHandler.obtainMessage();
			msg.obj = intent;
			msg.arg1 = startId;
			msg.setData(bundle);
			mServiceHandler.sendMessage(msg);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	/*
	 * Start the Recording Service with the background notification.
	 */
	public void startForegroundService() {
		// Shown when this call is not recorded automatically; tapping it sends START_TAPPED with
		// ifTapped set, which handleMessage turns into startRecording.
		Notification notification = new Notification(
				R.drawable.notification_icon, "Tap to Start Recording",
				System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.custom_notification);
		contentView.setTextViewText(R.id.textView1, "Start Recording");
		contentView.setTextViewText(R.id.textView2,
				getString(R.string.notification_sub_text2));
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this, RecorderService.class);
		bundle.putBoolean("ifTapped", true);
		notificationIntent.putExtras(bundle);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationIntent.setAction("com.milelia.service.START_TAPPED");
		// Request code 0 is shared with the stop notification, but the different action keeps the
		// two PendingIntents distinct; FLAG_UPDATE_CURRENT refreshes the extras of an existing
		// one.
		PendingIntent contentIntent = PendingIntent.getService(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(ONGOING_NOTIFICATION, notification);
	}

	synchronized void startRecording() {
		// All three flags are set before the recorder starts and are cleared together if prepare
		// or start fails.
		SharedPreferences.Editor prefEditor = prefSettings.edit();
		prefEditor.putBoolean("recordingState", true);
		prefEditor.putBoolean("auto_recording_started", true);
		prefEditor.putBoolean("manually_recording_started", true);
		prefEditor.commit();
		if (prefSettings.getBoolean("show_toasts", true)) {
			Toast.makeText(
					getApplicationContext(),
					"recording started",
					Toast.LENGTH_SHORT).show();
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// Recording length defaults to 60000 ms, one minute, unless the recording_time preference
		// overrides it.
		recorder.setMaxDuration(prefSettings.getInt("recording_time", 60000));
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		dt = dateFormat.format(new Date());
		// The extension reflects the incoming preference: .amrx when it is set, .amry otherwise.
		if (prefSettings.getBoolean("incoming", false)) {
			PATH = Environment.getExternalStorageDirectory() + "/call recorder/"
					+ name + "_" + dt + ".amrx";
		} else {
			PATH = Environment.getExternalStorageDirectory() + "/call recorder/"
					+ name + "_" + dt + ".amry";
		}

		// name comes from the start intent, so the resolved path must stay under the call recorder
		// folder; otherwise the recorder is released and the method returns without recording.
		if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(),
				"call recorder"), PATH)) {
			recorder.release();
			recorder = null;
			return;
		}

		recorder.setOutputFile(PATH);
		recorder.setMaxFileSize(maxFileSizeInBytes);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Calling stop on a recorder that never started throws; that exception is ignored so
			// release still runs.
			try {
				recorder.stop();
			} catch (Exception ex) {
			}
			recorder.release();
			recorder = null;
			prefEditor.putBoolean("recordingState", false);
			prefEditor.putBoolean("auto_recording_started", false);
			prefEditor.putBoolean("manually_recording_started", false);
			prefEditor.commit();
			Toast.makeText(this,
					getString(R.string.recording_unsuccessfull),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both paths are resolved canonically, which collapses .. segments, and the target must start
	 * with the base plus a separator. A sibling such as call recorder2 and the base folder itself
	 * are therefore rejected, and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File baseDir, String path) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * After setting up background for recording a notification is shown in the
	 * Notification bar.
	 */
	public void afterStartNotification() {
		// Replaces the start notification; tapping it sends STOP_TAPPED with
		// stop_recording_tapped, which the top of handleMessage handles.
		Notification notification = new Notification(
				R.drawable.notification_icon, "Recording Ongoing",
				System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.custom_notification);
		contentView.setTextViewText(R.id.textView1, "Stop Recording");
		contentView.setTextViewText(R.id.textView2,
				getString(R.string.notification_sub_text3));
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this, RecorderService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("stop_recording_tapped", true);
		notificationIntent.putExtras(bundle);
		notificationIntent.setAction("com.milelia.service.STOP_TAPPED");
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getService(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(ONGOING_START_NOTIFICATION, notification);
	}

	/*
	 * This method stops the recording process and releases the MediaRecorder
	 */
	public void stopRecording(int msg) {
		 // recordingState is cleared first, so any later end-of-call handling sees no active
		 // recording.
		 SharedPreferences.Editor prefEditor = prefSettings.edit();
	     prefEditor.putBoolean("recordingState", false);
	     prefEditor.commit();
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// a very short recording has no audio to stop; it is released all the same
			e.printStackTrace();
		}
		try {
			// If the recorder is already null, the NullPointerException is caught, so a repeated
			// stop only logs.
			recorder.reset();
			recorder.release();
			recorder = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Logger.printMessage(TAG, "******recording Stopped",
				11);
		if (prefSettings.getBoolean("show_toasts", true)) {
			Toast.makeText(
					getApplicationContext(),
					"recording ended",
					Toast.LENGTH_SHORT).show();
		}
		// Using the message's startId, stopSelf stops the service only if no newer start request
		// has arrived.
		stopSelf(msg);
	}

	private void viewRecordedFiles() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.milelia.service.action.UPLOAD_ACTION");
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the handler thread's loop; any messages still queued are dropped.
		mServiceLooper.quit();
	}

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Preferences and extras are reloaded on every message, so each start intent replaces
			// the fields set by the previous one.
			prefSettings = getSharedPreferences("pre", MODE_PRIVATE);
			mIntent = (Intent) msg.obj;
			nm = (NotificationManager) getApplicationContext()
					.getSystemService(NOTIFICATION_SERVICE);
			bundle = msg.getData();
			// On a stop tap, a manually started recording is stopped here; otherwise a
			// STOP_RECORDING broadcast is sent. The checks below still run afterwards.
			isStopTapped = bundle.getBoolean("stop_recording_tapped", false);
			if (isStopTapped) {
				stopForeground(true);
				Intent stopIntent = new Intent();
				stopIntent.setAction("com.milelia.service.action.STOP_RECORDING");
				if (prefSettings.getBoolean("manually_recording_started", false)) {
					viewRecordedFiles();
					stopRecording(msg.arg1);
				} else {
					sendBroadcast(stopIntent);
				}
			}
			recorderState = bundle.getBoolean("recorderState", false);
			phoneNumber = bundle.getString("phoneNumber");
			name = bundle.getString("name");
			ifTapped = bundle.getBoolean("ifTapped", false);
			contactNotInList = bundle.getBoolean("contactNotInList", false);
			mAudioManager = (AudioManager) getApplicationContext()
					.getSystemService(AUDIO_SERVICE);
			if (prefSettings.getBoolean("enableAutoRecord", true)
					&& !contactNotInList
					&& !mIntent.getAction().equalsIgnoreCase(
							"com.milelia.service.STOP_TAPPED")) {
				if (prefSettings.getBoolean("record_both", true)
						|| prefSettings.getBoolean("record_only_outgoing",
								true))
					afterStartNotification();
			}
			// A call is filtered when auto-record is on but record_both and record_only_outgoing
			// are both off; e.g. true, false, false gives true, and the call takes the manual
			// tap-to-start path.
			callIsFiltered = prefSettings.getBoolean("enableAutoRecord", true)
					&& !prefSettings.getBoolean("record_both", true)
					&& !prefSettings.getBoolean("record_only_outgoing", true);
			// OFFSHOOK_TRUE with recorderState true means a call has begun: manual, excluded or
			// filtered calls get the tap-to-start notification, and the rest record at once.
			if (recorderState
					&& mIntent.getAction().equalsIgnoreCase(
							"com.milelia.service.OFFSHOOK_TRUE")) {
				if (!prefSettings.getBoolean("enableAutoRecord", true)
						|| contactNotInList
						|| callIsFiltered) {
					startForegroundService();
				} else {
					startRecording();
				}
			}
			// The same action with recorderState false means the call has ended: the upload
			// broadcast is sent once per automatic recording, then the service either stops
			// directly or stops the recorder first.
			if (!recorderState
					&& mIntent.getAction().equalsIgnoreCase(
							"com.milelia.service.OFFSHOOK_TRUE")) {
				stopForeground(true);
				if (prefSettings.getBoolean("auto_recording_started", false)) {
					if (prefSettings.getBoolean("show_notification", true)) {
						viewRecordedFiles();
					}
					SharedPreferences.Editor prefEditor = prefSettings.edit();
					prefEditor.putBoolean("auto_recording_started", false);
					prefEditor.commit();
				}
				if (prefSettings.getBoolean("enableAutoRecord", true)
						&& !contactNotInList
						&& !callIsFiltered
						&& !prefSettings.getBoolean("recordingState", false)) {
					stopSelf(msg.arg1); 
				} else if (prefSettings.getBoolean("recordingState", false)) {
					stopRecording(msg.arg1);
				}
			}
			// On a tap of the start notification, the service switches to the stop notification
			// and begins recording only for calls that are not handled automatically.
			if (ifTapped) {
				stopForeground(true);
				afterStartNotification();
				if (!prefSettings.getBoolean("enableAutoRecord", true) || contactNotInList || callIsFiltered) {
					startRecording();
				}
				
			}
		}
	}
}
