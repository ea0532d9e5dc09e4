/*
 * Shows favourite recordings, read from the database, as an expandable list grouped by the text
 * before each entry's first underscore. onCreate sets up the view and hides the add button for
 * non-demo users. Every onResume resets the lists, takes the favourite names from
 * DbManager.getFavDataFromDB, lets divide split them into parallel group and child lists, and has
 * createExpandableList build the group-to-children map and a new ExpAdapterFav. It uses the same
 * contactlist layout as ContactListView.
 */
package com.milelia.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.prilaVio.db.DbManager;
import com.prilaVio.util.InterestingEvent;
import com.milelia.adapter.ExpAdapterFav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FavRecordingListView extends Activity implements InterestingEvent{

	ExpandableListView expList;
	private ExpAdapterFav expAdapter;

	private ArrayList<String> firstStringFav;
	private ArrayList<String> secondStringFav;

	private HashSet<String> groupItemsFav;
	private ArrayList<String> arrayGroupItemsFav;

	private HashMap<String, ArrayList<String>> favourateMap;

	/**
	 * Last expanded group position; -1 until a group first expands.
	 */
	private int lastGroupPosition = -1;
	RelativeLayout groupLayout;

	int screenHeight;
	int  width;
	DisplayMetrics metrics;
	InterestingEvent ie;

	private ArrayList<String> directoryEntriesFav;
	private ArrayList<String> directoryEntriesPathFav;

	DbManager dbManager;
	SharedPreferences prefSettings;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);

		expList = (ExpandableListView) findViewById(R.id.listexp);
		metrics = new DisplayMetrics();

		prefSettings = getSharedPreferences("pre",Context.MODE_PRIVATE);
		groupLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGroupRow);

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;

		/*Check if the pro version is present , then remove the add button from screen*/    	
		if(!prefSettings.getBoolean("Demo_Pref", true)){
			// Demo_Pref defaults to true, so the add button is hidden only when the preference was
			// stored as false.
			findViewById(R.id.iv_add).setVisibility(View.GONE);
		}

		// Same indicator bounds as the recordings list: 60 to 30 dips from the right edge.
		expList.setIndicatorBounds(width-getPixelsFromDips(60), width-getPixelsFromDips(30));

		expList.setCacheColorHint(0);
		expList.setAlwaysDrawnWithCacheEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Creates the shared DbManager on this activity's first resume; dbManager itself is
		// assigned from getInstance further down.
		if(dbManager==null){
			DbManager.createInstance(getApplicationContext());

		}

		// The lists are reused across resumes and cleared so entries are not duplicated.
		if(directoryEntriesFav==null){
			directoryEntriesFav = new ArrayList<String>();
		}
		else{
			directoryEntriesFav.clear();
		}
		if(directoryEntriesPathFav==null){
			directoryEntriesPathFav = new ArrayList<String>();
		}
		else{
			directoryEntriesPathFav.clear();
		}

		if(firstStringFav==null){
			firstStringFav= new ArrayList<String>();
		}
		else{
			firstStringFav.clear();
		}
		if(secondStringFav==null){
			secondStringFav= new ArrayList<String>();
		}
		else{
			secondStringFav.clear();
		}

		if(arrayGroupItemsFav==null){
			arrayGroupItemsFav = new ArrayList<String>();
		}
		else{
			arrayGroupItemsFav.clear();
		}

		if(groupItemsFav==null){
			groupItemsFav = new HashSet<String>(); 
		}
		else{
			groupItemsFav.clear();
		}

		if(favourateMap==null){
			favourateMap = new HashMap<String, ArrayList<String>>();
		}
		else{
			favourateMap.clear();
		}

		dbManager= DbManager.getInstance();
		// Replaces the list created above with the one returned by the database.
		directoryEntriesFav = dbManager.getFavDataFromDB();

		divide(directoryEntriesFav);
		createExpandableList();
	}

	public int getPixelsFromDips(float dips)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(dips * scale + 0.5f);
	}

	// this function will help in classifying the records using the contacts  
	private void divide(ArrayList<String> listDirectories) {
		String search ="_";
		for(int i=0; i< listDirectories.size() ;i++){
			// Each entry must contain an underscore: with none, indexOf gives -1 and substring(0,
			// -1) throws. "Office_0412.amr" gives group "Office" and child "0412.amr".
			int a =listDirectories.get(i).indexOf(search);
			firstStringFav.add(listDirectories.get(i).substring(0,a));
			secondStringFav.add(listDirectories.get(i).substring(a+1,listDirectories.get(i).length()));
			// The set drops repeated group names, while both lists keep one entry per favourite at
			// the same index.
			groupItemsFav.add(firstStringFav.get(i));
		}		
	}

	/*for creating the expandable list view using the classified group items*/
	private void createExpandableList() {

		// Group order follows the HashSet iteration order; toArray()[i] is stable because the set
		// is not changed in the loop, and names match ignoring case.
		for (int i = 0; i < groupItemsFav.size(); i++) {
			ArrayList<String> grpList = new ArrayList<String>();
			for (int j = 0; j < firstStringFav.size(); j++) {
				if (firstStringFav.get(j).equalsIgnoreCase((String) groupItemsFav.toArray()[i])) {
					grpList.add(secondStringFav.get(j));
				}
			}
			arrayGroupItemsFav.add((String) groupItemsFav.toArray()[i]);
			favourateMap.put((String) groupItemsFav.toArray()[i], grpList);
		}
		expAdapter = new ExpAdapterFav(this,arrayGroupItemsFav,favourateMap,expList);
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
					// Closes the previously expanded group so only one stays open.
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
		// Redraws the list from the adapter's current data.
		expAdapter.notifyDataSetChanged();
	}

	public void onClickAddPro(View view){
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.missed.activity"));
		startActivity(in);
	}
}
