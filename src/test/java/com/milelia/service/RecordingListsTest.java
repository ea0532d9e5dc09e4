/*
 * Checks the View Records and Favourites tabs against three recordings that are created in the
 * call recorder folder before each test. The helpers find rows as the list draws them, open a
 * row's popup and pick an entry, then confirm the dialog that follows. The assertions read back
 * both the folder and DbManager's favourites table. Entry 0 of a recording's popup plays it, entry
 * 1 adds it to or removes it from favourites depending on the tab, and entry 2 deletes it.
 */
package com.milelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilaVio.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordingListsTest {

	/**
	 * Each name holds the contact, the date and the time; Alice has two recordings and Bob one,
	 * and .amrx marks an incoming call while .amry marks an outgoing one, as the icon checks show.
	 */
	private static final String[] RECORDINGS = { "Alice_14-03-2025 10-20-30.amrx",
			"Alice_13-03-2025 09-00-00.amry", "Bob_12-03-2025 18-45-00.amry" };
	private File folder;
	private ExpandableListView list;

	@Before
	public void makeRecordings() throws IOException {
		folder = new File(Environment.getExternalStorageDirectory(), "call recorder");
		folder.mkdirs();
		for (String name : RECORDINGS)
			new File(folder, name).createNewFile();
	}

	private Activity openTab(String tag) {
		TabWidgetController tabs = PhoneLauncher.start();
		// Idles after switching, so the new tab's work on the main looper is done before its list
		// is taken.
		tabs.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		Activity tab = PhoneLauncher.currentTab(tabs);
		list = (ExpandableListView) tab.findViewById(R.id.listexp);
		return tab;
	}

	/* the group's row as the list shows it */
	private View groupRow(String name) {
		// Idles first so that freshly laid-out rows are present; only rows currently drawn in the
		// list are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.favItemText) != null
					&& text(row, R.id.favItemText).equals(name))
				return row;
		}
		throw new AssertionError("no group " + name);
	}

	/* the row of the group's recording whose date reads as given */
	private View childRow(String name, String date) {
		// Scans the groups from the last one down and stops at the first one with the given name.
		int group = list.getExpandableListAdapter().getGroupCount() - 1;
		while (!text(list.getExpandableListAdapter().getGroupView(group, false, null, list),
				R.id.favItemText).equals(name))
			group--;
		// Has no upper bound: the loop ends only when a child's date text matches.
		for (int c = 0;; c++) {
			View row = list.getExpandableListAdapter().getChildView(group, c, false, null, list);
			if (text(row, R.id.tvlistitem).equals(date))
				return row;
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/* taps the row, then the popup's entry */
	private static void choose(View row, int entry) {
		row.performClick();
		// This is the latest popup the application has seen, which is the one the row's click
		// opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(entry).performClick();
		assertFalse(popup.isShowing());
	}

	private static void confirm() {
		PhoneLauncher.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void viewRecordsGroupsTheFilesAndTheirPopupPlaysMarksAndDeletes() {
		ContactListView records = (ContactListView) openTab("view_records");
		assertEquals("(2)", text(groupRow("Alice"), R.id.tv_count));
		assertEquals("(1)", text(groupRow("Bob"), R.id.tv_count));
		// The date label comes from the file name: 14-03-2025 10-20-30 reads as 14 Mar ,10:20AM.
		View incoming = childRow("Alice", "14 Mar ,10:20AM");
		assertEquals(R.drawable.incoming_icon, shadowOf(((ImageView) incoming
				.findViewById(R.id.iv_callType)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.outgoing_icon, shadowOf(((ImageView) childRow("Alice",
				"13 Mar ,09:00AM").findViewById(R.id.iv_callType)).getDrawable())
				.getCreatedFromResId());

		choose(incoming, 0);
		Intent play = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/amr", play.getType());
		assertEquals(new File(folder, RECORDINGS[0]).getPath(), play.getData().getPath());

		// Adding the same recording twice stores it once, and the second attempt only shows a
		// toast.
		choose(incoming, 1);
		choose(incoming, 1);
		assertEquals("Already in Favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(RECORDINGS[0]), DbManager.getInstance().getFavDataFromDB());

		// Deleting a recording also drops its favourite entry.
		choose(incoming, 2);
		confirm();
		assertFalse(new File(folder, RECORDINGS[0]).exists());
		assertTrue(DbManager.getInstance().getFavDataFromDB().isEmpty());

		// A long press on Bob's group deletes every file in that group and leaves Alice's files.
		groupRow("Bob").findViewById(R.id.relativeLayoutGroupRow).performLongClick();
		confirm();
		assertFalse(new File(folder, RECORDINGS[2]).exists());
		assertTrue(new File(folder, RECORDINGS[1]).exists());

		DbManager.getInstance().addFavdata(RECORDINGS[1]);
		// Menu item 0 deletes all the files and empties the favourites.
		shadowOf(records).clickMenuItem(0);
		confirm();
		assertEquals(0, folder.list().length);
		assertTrue(DbManager.getInstance().getFavDataFromDB().isEmpty());
	}

	@Test
	public void favouritesGroupsFavTableAndRemovesOneOrAGroup() {
		// Favourites are stored before any tab exists, so the database is created here first.
		DbManager.createInstance(RuntimeEnvironment.getApplication());
		for (String name : RECORDINGS)
			DbManager.getInstance().addFavdata(name);
		openTab("favourites");
		assertEquals("(2)", text(groupRow("Alice"), R.id.tv_count));
		assertEquals("(1)", text(groupRow("Bob"), R.id.tv_count));

		// In this tab, entry 1 asks to remove the favourite, and confirming drops only Alice's 14
		// March entry.
		choose(childRow("Alice", "14 Mar ,10:20AM"), 1);
		confirm();
		assertEquals(Arrays.asList(RECORDINGS[1], RECORDINGS[2]),
				DbManager.getInstance().getFavDataFromDB());

		// Removing Bob's group from favourites leaves his file on disk.
		groupRow("Bob").findViewById(R.id.relativeLayoutGroupRow).performLongClick();
		confirm();
		assertEquals(Arrays.asList(RECORDINGS[1]), DbManager.getInstance().getFavDataFromDB());
		assertTrue(new File(folder, RECORDINGS[2]).exists());
	}
}
