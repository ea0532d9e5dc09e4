/*
 * Shared launcher for the tests. start opens the app from SplashScreen with a given contact list,
 * open and currentTab reach the tab host and its visible tab, press and tap simulate clicks, and
 * runServices does the system's part for started services. The services map ties these calls
 * together by keeping each service's controller alive between the commands of one call. The class
 * is also a test of its own: startTheApp prints the first screen, and main runs it through
 * JUnitCore.
 */
package com.milelia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.ContactsProvider;

/*
 * Does the phone's part and no more: starts the app from its launcher activity, SplashScreen,
 * under Robolectric, with the contacts stand-in, and hands started services their intents.
 * Run it with: mvn -q test-compile exec:java
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PhoneLauncher {

	/**
	 * Holds one controller per service class; start clears it so that no test sees a previous
	 * test's service.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> services =
			new HashMap<Class<?>, ServiceController<? extends Service>>();

	/* SplashScreen as the phone starts it, then the activity it asks for; contacts: name, number */
	static TabWidgetController start(String... contacts) {
		services.clear();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Arguments come in name, number pairs, so start("Alice", "5550101") inserts one contact,
		// and an odd count throws on contacts[i + 1].
		for (int i = 0; i < contacts.length; i += 2) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, contacts[i]);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contacts[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.Contacts.CONTENT_URI, values);
		}
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Moves the main looper's clock on by half a second, so the activity SplashScreen starts
		// can be read on the next line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return open(shadowOf(splash).getNextStartedActivity());
	}

	static TabWidgetController open(Intent intent) {
		return Robolectric.buildActivity(TabWidgetController.class, intent).setup().get();
	}

	static Activity currentTab(TabWidgetController tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/* a tap on a dialog's button, whose handler runs on the main looper */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle, the click's handler would not yet have run when the caller checks its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* a tap on the view that shows the text, as on a button with no id */
	static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Views are matched when their text contains the given text, ignoring case, and the first
		// hit is clicked; with no hit, get(0) throws.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/* runs every looper, and hands each started service its intent, as the phone does */
	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		int startId = 0;
		while (true) {
			// Repeats until a full pass finds every looper idle, because a task on one looper can
			// post work to another.
			for (boolean busy = true; busy;) {
				busy = false;
				for (Looper looper : ShadowLooper.getAllLoopers()) {
					if (!shadowOf(looper).isIdle()) {
						shadowOf(looper).idle();
						busy = true;
					}
				}
			}
			// Services are handed out one at a time, and the loopers are drained again after each,
			// since a command can start further services.
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			// Any intent not aimed at RecorderService is treated as one for MyAlarmService.
			Class<?> type = RecorderService.class.getName().equals(intent.getComponent()
					.getClassName()) ? RecorderService.class : MyAlarmService.class;
			ServiceController<? extends Service> controller = services.get(type);
			// A new service is created only the first time or after the old one stopped itself, so
			// RecorderService keeps its state from off-hook to idle.
			if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
				controller = type == RecorderService.class
						? Robolectric.buildService(RecorderService.class).create()
						: Robolectric.buildService(MyAlarmService.class).create();
				services.put(type, controller);
			}
			// startIds count up from 1 within each call of this method.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	@Test
	public void startTheApp() {
		TabWidgetController tabs = start();
		TabWidget tabWidget = tabs.getTabHost().getTabWidget();
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < tabWidget.getTabCount(); i++)
			screen.append(" [").append(((TextView) tabWidget.getChildTabViewAt(i)
					.findViewById(R.id.tabsText)).getText()).append("]");
		screen.append("\nOpen tab: ").append(tabs.getTabHost().getCurrentTabTag())
				.append(" (").append(currentTab(tabs).getClass().getSimpleName()).append(")\n");
		// Appends the visible texts depth first, with buttons shown in parentheses.
		printTexts(currentTab(tabs).getWindow().getDecorView(), screen);
		System.out.print(screen);
	}

	private static void printTexts(View view, StringBuilder screen) {
		// A hidden or gone view leaves out its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			screen.append(view instanceof android.widget.Button ? "  (" : "")
					.append(((TextView) view).getText())
					.append(view instanceof android.widget.Button ? ")\n" : "\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), screen);
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(PhoneLauncher.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Prints each failure's trace, then exits with 1 if any test failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
