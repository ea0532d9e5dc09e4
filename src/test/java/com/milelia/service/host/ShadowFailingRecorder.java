/*
 * Replaces MediaRecorder under Robolectric so that recording fails as it can on a device: start
 * throws only while the static microphoneBusy flag is set, and stop always throws.
 */
package com.milelia.service.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/*
 * The phone's recorder where it fails: start throws while another app holds the microphone, and
 * stop throws as it does when no audio came in, after a very short call.
 */
@Implements(MediaRecorder.class)
public class ShadowFailingRecorder extends ShadowMediaRecorder {

	/**
	 * Static, so one setting affects every recorder until it is cleared.
	 */
	public static boolean microphoneBusy;

	@Implementation
	protected void start() {
		if (microphoneBusy)
			throw new RuntimeException("start failed.");
		super.start();
	}

	@Implementation
	protected void stop() {
		throw new RuntimeException("stop failed.");
	}
}
