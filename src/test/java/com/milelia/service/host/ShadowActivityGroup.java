package com.milelia.service.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/* Host fix: lets the real ActivityGroup run, so the tabs' activities are created. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
