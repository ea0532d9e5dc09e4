/*
 * Reacts to a broadcast by clearing the notification posted under id 2 and, only for
 * UPLOAD_ACTION, posting a "Call Recorded" notification under id 4567. Tapping that notification
 * opens TabWidgetController with action VIEW_RECORDED and tabType "view_records", and
 * ContactListView cancels the same id 4567 when it starts or resumes.
 */
package com.milelia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class BroadcastReceive extends BroadcastReceiver {
	
	private int VIEW_RECORDED_NOTIFICATION = 1;
	private int ONGOING_START_NOTIFICATION = 2;
	private NotificationManager mNotificationManager;

	/**
	 * Shared notification id; it must stay equal to ContactListView.uniqueID, because that screen
	 * cancels this notification by id.
	 */
	private static int uniqueID=4567;

	public void onReceive(Context context, Intent intent) {

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs for every action, so any broadcast removes the id 2 notification even when nothing
		// new is posted.
		mNotificationManager.cancel(ONGOING_START_NOTIFICATION);
		if(intent.getAction().equals("com.milelia.service.action.UPLOAD_ACTION")) {
			viewRecordedFiles(context);
		}
	}
	/*shows the notification that opens the recorded files*/
	private void viewRecordedFiles(Context context) {
		
		Notification notification = new Notification(R.drawable.notification_icon, "Call Recorded",System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.custom_notification);
		contentView.setTextViewText(R.id.textView1, "View Recorded Files");
		contentView.setTextViewText(R.id.textView2, context.getString(R.string.notification_sub_text));
		notification.contentView = contentView;
		
		//fire the on going pending intent
		Intent notificationIntent = new Intent(context, TabWidgetController.class);
		notificationIntent.setAction("com.milelia.service.action.VIEW_RECORDED");
		notificationIntent.putExtra("tabType", "view_records");
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notification.contentIntent = contentIntent;
		// Send the notification.
		notification.flags|=Notification.FLAG_ONGOING_EVENT;
		// Posting under the fixed id replaces any earlier notification from this receiver instead
		// of stacking. FLAG_ONGOING_EVENT keeps the user from swiping it away, and
		// FLAG_AUTO_CANCEL removes it once tapped.
		mNotificationManager.notify(uniqueID, notification);
		
	}

}
