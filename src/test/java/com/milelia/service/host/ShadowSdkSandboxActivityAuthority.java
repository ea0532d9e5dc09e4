/*
 * Makes isSdkSandboxActivityIntent answer false for every intent on API 34 and later, so no intent
 * is treated as an SDK sandbox activity and the passed context is never read.
 */
package com.milelia.service.host;

import static android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/* Host fix: ActivityThread passes a null system context here under Robolectric. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false,
		minSdk = UPSIDE_DOWN_CAKE)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
