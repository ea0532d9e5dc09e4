/*
 * Covers the launch path: SplashScreen's choice of demo mode and its hand-off to
 * TabWidgetController, then the three tabs and how the tabType extra picks the one shown.
 */
package com.milelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/* with no licence package installed the app runs as the demo */
	@Test
	public void splashStoresTheDemoAndOpensTheStatusTab() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Lets SplashScreen's hand-off run before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertTrue(splash.getSharedPreferences("pre", 0).getBoolean("Demo_Pref", false));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabWidgetController.class.getName(), next.getComponent().getClassName());
		// The tab host is told which tab to open through the tabType extra, here status.
		assertEquals("status", next.getStringExtra("tabType"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void threeTabsAndTabTypeChoosesTheOpenOne() {
		TabWidgetController tabs = PhoneLauncher.start();
		TabWidget tabWidget = tabs.getTabHost().getTabWidget();
		String[] names = { "Status", "View Records", "Favourites" };
		assertEquals(3, tabWidget.getTabCount());
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], ((TextView) tabWidget.getChildTabViewAt(i)
					.findViewById(R.id.tabsText)).getText().toString());
		assertTrue(PhoneLauncher.currentTab(tabs) instanceof CallRecorderActivity);

		// An intent carrying only tabType is enough; favourites opens FavRecordingListView.
		tabs = PhoneLauncher.open(new Intent().putExtra("tabType", "favourites"));
		assertEquals("favourites", tabs.getTabHost().getCurrentTabTag());
		assertTrue(PhoneLauncher.currentTab(tabs) instanceof FavRecordingListView);
	}
}
