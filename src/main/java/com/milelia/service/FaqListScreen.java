/*
 * Shows frequently asked questions as an expandable list. onCreate sizes the group indicator, and
 * createExpandableList loads the question and answer string arrays from resources into an
 * ExpAdapterFaq, with a listener that keeps at most one question expanded. Two handlers open a
 * market details page and an email chooser for feedback.
 */
package com.milelia.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.prilaVio.util.InterestingEvent;
import com.milelia.adapter.ExpAdapterFaq;

public class FaqListScreen extends Activity implements InterestingEvent{
	ExpandableListView expList;
	private ExpAdapterFaq expAdapter;
	RelativeLayout groupLayout;
	/**
	 * Last expanded group position; -1 until a group first expands.
	 */
	private int lastGroupPosition = -1;
	int screenHeight;
	int  width;
	DisplayMetrics metrics;
	InterestingEvent ie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_list_screen);

		expList = (ExpandableListView) findViewById(R.id.listexp);
		metrics = new DisplayMetrics();
		groupLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGroupRow);

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;

		// Puts the indicator 30 to 10 dips from the right edge, closer to the edge than on the
		// recordings screens.
		expList.setIndicatorBounds(width-getPixelsFromDips(30), width-getPixelsFromDips(10));
		expList.setCacheColorHint(0);
		expList.setAlwaysDrawnWithCacheEnabled(false);
		createExpandableList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public int getPixelsFromDips(float dips)
	{
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dips at density 2.0 is 20.5, truncated to 20.
		return (int)(dips * scale + 0.5f);
	}

	/*for creating the expandable list view from the faq questions and answers*/
	private void createExpandableList() {
		// Questions become the groups and answers the child data; both come from resources, so the
		// content is fixed at build time.
		String[] arrayGroupItems = getApplicationContext().getResources().getStringArray(R.array.faqs);
		String[] childElements = getApplicationContext().getResources().getStringArray(R.array.faq_answers);
		expAdapter = new ExpAdapterFaq(this,arrayGroupItems,childElements,expList);
		expList.setAdapter(expAdapter);

		expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// keep only one group expanded at a time
				if (lastGroupPosition != -1
						&& lastGroupPosition != groupPosition) {
					// Collapses the previously open question so only one answer shows at a time.
					expList.collapseGroup(lastGroupPosition);
				}
				lastGroupPosition = groupPosition;
			}
		});

		expList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
	}

	/*
	 * refreshes the list after its data has changed
	 */
	@Override
	public void interestingEvent() {
		// Redraws the list from the adapter's data.
		expAdapter.notifyDataSetChanged();
	}

	public void onClickAddPro(View view){
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.missed.activity"));
		startActivity(in);
	}

	public void onClickFeedback(View view) {
		// Sends plain text addressed to the feedback address from resources; the chooser lets the
		// user pick the mail app.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
