/*
 * Lists the files in the "call recorder" folder on external storage as an expandable list, grouped
 * by the text before each file name's first underscore. onCreate reads the launching action, hides
 * the add button for non-demo users and creates the folder. Every onResume clears the shared lists
 * and maps; then browseTo/fill collect the file names, divide splits them into parallel group and
 * child lists, and createExpandableList builds the group-to-children map and a new ExpAdapter. The
 * options menu can delete every recording, clear fav_table and refresh the adapter through
 * interestingEvent.
 */
package com.milelia.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.prilaVio.db.DbManager;
import com.prilaVio.util.InterestingEvent;
import com.milelia.adapter.ExpAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * this class will be use for showing the recorded datas
 */
public class ContactListView extends Activity implements InterestingEvent{

	private File currentDirectory = new File("/");

	private ArrayList<String> directoryEntries;
	private ArrayList<String> directoryEntriesPath;

	private static final String TAG =ContactListView.class.getSimpleName();

	ExpandableListView expList;
	private ExpAdapter expAdapter;

	private ArrayList<String> firstString;
	private ArrayList<String> secondString;

	private HashSet<String> groupItems;
	private ArrayList<String> arrayGroupItems;

	private HashMap<String, ArrayList<String>> filesMap;

	private static final String ABSOLUTE_PATH = "/";
	/**
	 * Position of the group expanded last; -1 means none has been expanded yet.
	 */
	private int lastGroupPosition = -1;
	RelativeLayout groupLayout;

	int screenHeight;
	int  width;
	DisplayMetrics metrics;
	InterestingEvent ie;


	File dir;
	DbManager dbManager;
	File aDirectory;
	private NotificationManager mNotificationManager;
	/**
	 * Same id that BroadcastReceive posts its "Call Recorded" notification under, so this screen
	 * can cancel it.
	 */
	private static int uniqueID=4567;
	SharedPreferences prefSettings;

	/**
	 * True only when launched with action VIEW_RECORDED, as the notification's intent is; passed
	 * on to ExpAdapter.
	 */
	Boolean ViewRecordedFiles=false;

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

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(uniqueID);

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;

		/*Check to see what event has triggered this activity*/    	
		if(getIntent().getAction().equalsIgnoreCase("com.milelia.service.action.VIEW_RECORDED")){ 
			ViewRecordedFiles=true;
		}

		/*Check if the pro version is present , then remove the add button from screen*/    	
		if(!prefSettings.getBoolean("Demo_Pref", true)){
			// Demo_Pref defaults to true, so the add button stays visible unless the preference
			// was stored as false.
			findViewById(R.id.iv_add).setVisibility(View.GONE);
		}
		
		// Places the group indicator between 60 and 30 dips from the right edge; e.g. width 480 px
		// at density 1.5 gives bounds 390 to 435.
		expList.setIndicatorBounds(width-getPixelsFromDips(60), width-getPixelsFromDips(30));
		expList.setCacheColorHint(0);
		expList.setAlwaysDrawnWithCacheEnabled(false);
		String filePath = Environment.getExternalStorageDirectory()+ File.separator +"call recorder";
		dir = new File(filePath);
		try {
			// Creates the folder if it is absent; if it already exists, mkdirs just returns false,
			// and a SecurityException is only printed.
			dir.mkdirs();
		} catch(SecurityException se) {
			se.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/*Create the instance of the DB*/
		if(dbManager==null){
			// dbManager is null on the first resume of each activity instance, so the shared
			// instance is created here before getInstance reads it.
			DbManager.createInstance(getApplicationContext());
		}
		dbManager = DbManager.getInstance();

		/*Cancel the Notification*/
		mNotificationManager.cancel(uniqueID);

		// The lists are reused across resumes; clearing them first keeps files from being added
		// twice when the screen comes back.
		if(directoryEntries==null){
			directoryEntries = new ArrayList<String>();
		}
		else{
			directoryEntries.clear();
		}
		if(directoryEntriesPath==null){
			directoryEntriesPath = new ArrayList<String>();
		}
		else{
			directoryEntriesPath.clear();
		}

		if(firstString==null){
			firstString= new ArrayList<String>();
		}
		else{
			firstString.clear();
		}
		if(secondString==null){
			secondString= new ArrayList<String>();
		}
		else{
			secondString.clear();
		}

		if(arrayGroupItems==null){
			arrayGroupItems = new ArrayList<String>();
		}
		else{
			arrayGroupItems.clear();
		}

		if(groupItems==null){
			groupItems = new HashSet<String>(); 
		}
		else{
			groupItems.clear();
		}

		if(filesMap==null){
			filesMap = new HashMap<String, ArrayList<String>>();
		}
		else{
			filesMap.clear();
		}

		// Order matters: browseTo fills directoryEntries, divide turns it into firstString,
		// secondString and groupItems, and createExpandableList reads those.
		browseTo(dir);
		divide(directoryEntries);
		createExpandableList();
	}

	/*
	 * this function will be used for the custom menu changes
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Delete All Files");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

		case Menu.NONE:
			AlertDialog.Builder builder = new AlertDialog.Builder(ContactListView.this);
			builder.setMessage("Are you sure you want delete all the recordings ?")
			.setCancelable(true)
			.setTitle("Delete")
			.setInverseBackgroundForced(true)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,  int which) {
					// Deletes each entry directly inside the folder; File.delete does not remove a
					// non-empty subfolder, and failed deletes are ignored.
					String path = Environment.getExternalStorageDirectory() + "/call recorder";
					File f = new File(path);
					if (f != null) {
						if (f.isDirectory()) {
							File[] contents = f.listFiles();
							if (contents != null){
								for (File file : contents) {
									file.delete();
								}
							}
						}	
					}
					File file = new File(Environment.getExternalStorageDirectory() + "/call recorder");
					file.mkdirs();
					// Empties the adapter's group list and map, then clears the favourites table
					// and notifies the adapter so the list shows empty.
					emptyList();
					dbManager.clearTable("fav_table");
					interestingEvent();
				}
			});
			builder.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			break;
		}
		return false;
	}

	private void browseTo(final File aDirectory) {
		// Anything that is not a directory leaves the already-cleared lists empty, so no groups
		// are shown.
		if (aDirectory.isDirectory()){
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		}
	}

	private void fill(File[] files) {
		this.directoryEntries.clear();
		this.directoryEntriesPath.clear();

		// listFiles returns null when the folder cannot be read; the lists then stay empty.
		if(files!=null){
			for (File file : files){
				this.directoryEntries.add(file.getName());
				this.directoryEntriesPath.add(file.getAbsolutePath());
			}
		}

	}

	// this function will help in classifying the records using the contacts  
	private void divide(ArrayList<String> listDirectories) {
		String search ="_";
		for(int i=0; i< listDirectories.size() ;i++){
			int a =listDirectories.get(i).indexOf(search);
			// With no underscore, the file goes into group "NoName" with its full name as the
			// child. Otherwise "Office_0412.amr" gives group "Office" and child "0412.amr"; only
			// the first underscore splits, so "A_B_C" gives "A" and "B_C".
			if(a < 0 || a >= listDirectories.get(i).length()){
				firstString.add("NoName");
				secondString.add(listDirectories.get(i));
			}
			else
			{
				firstString.add(listDirectories.get(i).substring(0,a));
				secondString.add(listDirectories.get(i).substring(a+1,listDirectories.get(i).length()));
			}
			// The set drops repeated names, so each group appears once, while firstString and
			// secondString keep one entry per file at the same index.
			groupItems.add(firstString.get(i));
		}		
	}

	/*for creating the expandable list view using the classified group items*/ 
	private void createExpandableList() {

		// Group order follows the HashSet iteration order, not file order; the set is not changed
		// in the loop, so toArray()[i] yields the same name in all three uses.
		for (int i = 0; i < groupItems.size(); i++) {
			ArrayList<String> grpList = new ArrayList<String>();
			for (int j = 0; j < firstString.size(); j++) {
				// Matching ignores case while the set does not, so groups "Office" and "office"
				// would each collect the children of both.
				if (firstString.get(j).equalsIgnoreCase(
						(String) groupItems.toArray()[i])) {
					grpList.add(secondString.get(j));
				}
			}
			arrayGroupItems.add((String) groupItems.toArray()[i]);
			filesMap.put((String) groupItems.toArray()[i], grpList);
		}
		// A new adapter is built on each resume from the freshly filled group list and map.
		expAdapter = new ExpAdapter(this,arrayGroupItems,filesMap,expList,ViewRecordedFiles);
		expList.setAdapter(expAdapter);

		expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list handle the click and expand or collapse the group
				// itself.
				return false;
			}
		});
		expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// keep only one group expanded at a time
				if (lastGroupPosition != -1 && lastGroupPosition != groupPosition) {
					// Expanding group 2 while group 0 is open collapses group 0, so only one group
					// stays open.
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


	public int getPixelsFromDips(float dips)
	{
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel; 60 dips at density 1.5 is
		// 90.5, giving 90.
		return (int)(dips * scale + 0.5f);
	}

	private void emptyList(){
		arrayGroupItems.clear();
		// Only the adapter's data is cleared here; the other lists are reset on the next onResume.
		filesMap.clear();
	}

	/*
	 * refreshes the list after its data has changed
	 */
	@Override
	public void interestingEvent() {
		// Refreshes the views from the adapter's current data; called after Delete All.
		expAdapter.notifyDataSetChanged();
	}

	public void onClickAddPro(View view){
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.missed.activity"));
		startActivity(in);
	}

}
