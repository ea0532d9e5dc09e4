/*
 * Empties the recordings folder and the favourites table each time it is started, then stops
 * itself; it keeps nothing between starts.
 */
package com.milelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.prilaVio.db.DbManager;

import java.io.File;

/*
 * Started by the cleanup alarm that CallRecorderActivity sets: deletes the recordings and the
 * favourites that name them, then stops.
 */
public class MyAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File[] contents = new File(Environment.getExternalStorageDirectory(),
				"call recorder").listFiles();
		// listFiles gives null when the folder is absent, and then nothing is deleted; subfolders
		// are not descended into.
		if (contents != null) {
			for (File file : contents) {
				file.delete();
			}
		}
		DbManager.createInstance(getApplicationContext());
		DbManager.getInstance().clearTable("fav_table");
		stopSelf(startId);
		// The system will not restart the service after killing it, and stopSelf(startId) above
		// ends it once this start is handled.
		return START_NOT_STICKY;
	}
}
