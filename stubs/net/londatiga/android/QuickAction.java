/*
 * Stand-in for the QuickAction popup library's QuickAction, which no registry serves: written
 * from this app's callers, with only the members that they use.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * A popup at an anchor view with one entry per action item, in the order added. Tapping entry N
 * closes the popup and calls onItemClick(N).
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final Context context;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		final PopupWindow popup = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < items.size(); i++) {
			final int pos = i;
			TextView entry = new TextView(context);
			entry.setText(items.get(i).getTitle());
			entry.setTextColor(Color.BLACK);
			entry.setPadding(16, 16, 16, 16);
			entry.setCompoundDrawablesWithIntrinsicBounds(null, items.get(i).getIcon(), null, null);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (listener != null)
						listener.onItemClick(pos);
				}
			});
			layout.addView(entry);
		}
		// This stub always drops the popup below the anchor, unlike the library's QuickAction,
		// which places it above or below by the room on screen.
		popup.showAsDropDown(anchor);
	}
}
