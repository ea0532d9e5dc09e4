package com.milelia.service.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/* Host fix: Robolectric's own TabActivity shadow is a stub; with this empty one the real code runs. */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
