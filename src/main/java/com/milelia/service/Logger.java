/*
 * Stateless; the level alone picks the call, so 19 goes to Log.d and 20 to Log.e.
 */
package com.milelia.service;

import android.util.Log;

/*
 * Writes the app's log messages through android.util.Log. Levels from 20 up are errors, the
 * rest debug messages.
 */
public class Logger {

	public static void printMessage(String tag, String message, int level) {
		if (level >= 20)
			Log.e(tag, message);
		else
			Log.d(tag, message);
	}
}
