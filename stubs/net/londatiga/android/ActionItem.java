/*
 * Stand-in for the QuickAction popup library's ActionItem, which no registry serves: written
 * from this app's callers, with only the members that they use.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/* One entry of a QuickAction popup: a title and an icon. */
public class ActionItem {
	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	String getTitle() {
		return title;
	}

	Drawable getIcon() {
		return icon;
	}
}
