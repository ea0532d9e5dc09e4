package com.milelia.service.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/* Host fix: lets the real TabHost run, so the tab bar is filled. */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
