/*
 * Backs an expandable list of call recordings in which each group is a key in ArrayGroupItems and
 * its children are the file-name suffixes stored under that key in filesMap. Group headers show
 * the key and a child count, toggle expansion on tap, and offer to delete all of the key's
 * recordings on long press. Child rows take their icon from the suffix's last character and their
 * label from the date text before its first dot. Tapping a child row opens a quick-action menu to
 * play, favourite, delete or share the file. A file on disk is named key + "_" + suffix in the
 * external-storage "call recorder" folder, and DbManager's favourite calls use that same name.
 * After each deletion the hosting context, which must implement InterestingEvent, is called back.
 */
package com.milelia.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaVio.db.DbManager;
import com.prilaVio.util.InterestingEvent;
import com.milelia.service.Logger;
import com.milelia.service.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ExpAdapter extends BaseExpandableListAdapter{
	private Context myContext; 
	/**
	 * Group keys in display order; a group position indexes this list, and the same string looks
	 * up that group's children in filesMap. The caller's list object is kept, not copied, and
	 * deletions remove entries from it in place.
	 */
	private ArrayList < String > ArrayGroupItems;
	
	private ExpandableListView expList;
	 ProgressDialog progressDialog;
	 MediaPlayer mp;
	 SharedPreferences prefSettings;
	 Thread progThread;
	 Handler handler;
	 Thread mThread;

	 int height;
	 /**
	  * When true, getGroupView expands the group whose key matches the "last_recorded" preference.
	  */
	 Boolean viewRecordedFiles;
	private static final String TAG =
		                             ExpAdapter.class.getSimpleName();
	DbManager dbManager;
	private ExpAdapter adapter;
	/**
	 * Maps each group key to its file-name suffixes. Every key in ArrayGroupItems needs an entry,
	 * because getChildrenCount and getGroup use the lookup result without a null check.
	 */
	private HashMap<String, ArrayList<String>> filesMap;
	InterestingEvent ie;
	
	 public ExpAdapter(Context context, ArrayList < String > groupItems,
		                         HashMap<String, ArrayList<String>> filesMap, ExpandableListView expList, Boolean viewRecordedFiles) {
		// The cast throws ClassCastException unless the context implements InterestingEvent; ie is
		// the callback that both delete handlers fire after removing recordings.
		ie = (InterestingEvent) context;
		myContext = context;
		this.filesMap = filesMap;
		ArrayGroupItems = groupItems;
		this.expList = expList;
		this.viewRecordedFiles = viewRecordedFiles;
		
		if(dbManager == null)
		{
			// DbManager is initialised with this context before getInstance fetches the shared
			// instance.
			DbManager.createInstance(myContext);
		}
		dbManager = DbManager.getInstance();
	}
	/**
	 * getChildView reads child data directly from filesMap, so no child object or id is exposed
	 * here.
	 */
	public Object getChild(int groupPosition, int childPosition) 
	{	
		return  null ;
	}
	public long getChildId(int groupPosition, int childPosition) 
	{
	  return 0;
	}
	/**
	 * Inflates a new row on every call and stores the group and child positions in a Bundle on the
	 * view. The click listener therefore works out which recording was tapped from the view it
	 * receives.
	 */
	public View getChildView(int groupPosition, final int childPosition,
	                                 boolean isLastChild, View convertView, ViewGroup parent) 
	{
	  Logger.printMessage(TAG, "****childview", 11);
	  final Bundle  mBundle = new Bundle();
      LayoutInflater inflater =
	                       (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  convertView = inflater.inflate(R.layout.contact_list, null);
	  ViewHolder holder = new ViewHolder(); 
	  holder.tv = (TextView) convertView.findViewById(R.id.tvlistitem);
	  ImageView iv = (ImageView) convertView.findViewById(R.id.iv_callType);
	  
      // The suffix's last character encodes call direction, so a suffix ending in "x" gives info
      // "x". An empty suffix gives endChar 0, and substring(-1) then throws
      // StringIndexOutOfBoundsException.
      int endChar =filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).length();
	  String info = filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).substring(endChar-1);
	 
	  // a trailing "x" in the file name marks an incoming call
	  if(info.equalsIgnoreCase("x"))
	  {
		  iv.setImageResource(R.drawable.incoming_icon);
	  }
	  else{
		  iv.setImageResource(R.drawable.outgoing_icon);
	  }
	  convertView.setTag(holder);
	  // the click listener reads the group and child positions back from this tag
	  mBundle.putInt("G", groupPosition);
	  mBundle.putInt("C", childPosition);
	  // A view holds only one default tag, so this Bundle replaces the ViewHolder set above.
	  convertView.setTag(mBundle);
	  convertView.setOnClickListener(new View.OnClickListener() 
	 	{ 
	 		@Override 
	 		
	 		public void onClick(final View v) 
	 		{ 
	 			final  Bundle mBundle =  (Bundle) v.getTag();
	 			final  int groupPosition= mBundle.getInt("G");
	 			final int childPosition = mBundle.getInt("C");
	 			// Recordings are looked up in the "call recorder" folder at the root of external
	 			// storage.
	 			final String path =Environment.getExternalStorageDirectory()+"/call recorder";
	 			// The on-disk name joins the group key and the child suffix with an underscore;
	 			// for example, key "k1" and suffix "a.amr" give "k1_a.amr".
	 			final String fileName = ArrayGroupItems.get(groupPosition) +"_"+filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition);
	 			Logger.printMessage(ExpAdapter.class.getName(), "***"+fileName, 11);
	 			final String filePath =path+"/"+fileName ;
	 			ActionItem play = new ActionItem();
	 			play.setTitle("Play");
	 			play.setIcon(myContext.getResources().getDrawable(R.drawable.play_icon));
	 			ActionItem faviourite = new ActionItem();
	 			faviourite.setTitle("Mark Fav");
	 			faviourite.setIcon(myContext.getResources().getDrawable(R.drawable.redstar));
	 			ActionItem delete = new ActionItem();
	 			delete.setTitle("Delete");
	 			
	 			delete.setIcon(myContext.getResources().getDrawable(R.drawable.erase));
	 			ActionItem share= new ActionItem();
	 			share.setTitle("Share");
	 			
	 			share.setIcon(myContext.getResources().getDrawable(R.drawable.share_icon));
	 			// Items are added in the order play, favourite, delete, share, and onItemClick
	 			// receives that index: 0 play, 1 favourite, 2 delete, 3 share. If the
	 			// addActionItem calls are reordered, the pos checks below must change to match.
	 			QuickAction mQuickAction 	= new QuickAction(myContext);
	 			mQuickAction.addActionItem(play);
	 			mQuickAction.addActionItem(faviourite);
	 			mQuickAction.addActionItem(delete);
	 			mQuickAction.addActionItem(share);
	 			//setup the action item click listener
	 			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
	 							@Override
	 							public void onItemClick(int pos)  
	 							{
	 								if(pos ==0)
	 								{
	 									Intent intent = new Intent(Intent.ACTION_VIEW);
	 									final File file = new File(filePath);
	 									intent.setDataAndType(Uri.fromFile(file), "audio/amr");
	 									myContext.startActivity(intent);


	 								}
	 								else if(pos ==2)
	 								{
	 									AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
	 									builder.setMessage("Are you sure you want to delete this recording ?");
	 									builder.setCancelable(true);
	 									builder.setTitle("Delete");
	 									builder.setInverseBackgroundForced(true);
	 									builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	 										public void onClick(DialogInterface dialog, int which) 
	 										{
	 											// alNew is the list object held in filesMap, so
	 											// removing from it shrinks the count that
	 											// getChildrenCount reports.
	 											ArrayList<String> alNew = filesMap.get(ArrayGroupItems.get(groupPosition)) ;
	 											String s  = ArrayGroupItems.get(groupPosition);

	 											for(int i=0;i<alNew.size();i++)
	 											{
	 												if(alNew.get(i).equalsIgnoreCase(filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition)))
	 												{
	 													alNew.remove(i);
	 												}
	 											}

	 											// The same composed name used for play and share is
	 											// used here to delete the file and its favourite
	 											// entry. File.delete returns false instead of
	 											// throwing when nothing is removed.
	 											final File file = new File(path+"/"+fileName);
	 											file.delete();
	 											dbManager.removeFavData(fileName);
	 											// A group left with no children is dropped from
	 											// ArrayGroupItems, so no header showing "(0)"
	 											// remains.
	 											if(getChildrenCount(groupPosition) == 0)
	 											{
	 												ArrayGroupItems.remove(groupPosition);
	 											}
	 											// The host refreshes the list through this callback;
	 											// the adapter itself never calls
	 											// notifyDataSetChanged.
	 											ie.interestingEvent();
	 										}
	 									});
	 									builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	 										public void onClick(DialogInterface dialog, int which) 
	 										{
	 										    dialog.dismiss();
	 										}
	 									});
	 									AlertDialog alert = builder.create();
	 									alert.show();
	 								}
	 								else if(pos ==3)
	 								{
	 									Intent sendIntent = new Intent(Intent.ACTION_SEND);
	 									sendIntent.setType("audio/amr");
	 									sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Recording");
	 									sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+path+"/"+fileName));
	 									sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy the recording");
	 									myContext.startActivity(Intent.createChooser(sendIntent, "Send via:"));

	 								}
	 								else if(pos ==1)
	 								{
	 									// count records how many stored favourites equal fileName,
	 									// ignoring case. A null list counts as empty, one toast is
	 									// shown per match, and the name is stored only when
	 									// nothing matches, so repeated taps add no duplicate.
	 									int count = 0;
	 									ArrayList<String> al = dbManager.getFavDataFromDB();
	 									if(al !=null)
	 									{
	 										for(int i=0;i<al.size();i++)
	 										{
	 											if (al.get(i).equalsIgnoreCase(fileName))
	 											{
	 												count++;
	 												Toast.makeText(myContext, "Already in Favourites", Toast.LENGTH_SHORT).show();
	 											}
	 										}
	 									}
	 									if(count ==0)
	 									{
	 										dbManager.addFavdata(fileName);
	 									}

	 								}

	 							}
	 			});
	 		
	 			mQuickAction.show(v);
	 		}
	 	});
	  
	  
	  // The date text is everything before the first dot of the suffix. DateFormat.parse reads
	  // from the start and may leave trailing text unread, so a direction marker before the dot
	  // does not stop the parse. A suffix with no dot gives index -1, and substring throws.
	  int index =filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).indexOf(".");
	  String text = getFormattedDate((filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition)).substring(0,index));
	  holder.tv.setText(text);
	  return convertView;
	}
	/**
	 * The delete handlers also use this count, to decide when a group is empty and to bound the
	 * group-delete loop.
	 */
	public int getChildrenCount(int groupPosition)
	{
		return filesMap.get(ArrayGroupItems.get(groupPosition)).size();
	}
	public Object getGroup(int groupPosition) 
	{
		// Returns the group's list of suffixes, not its key string.
		return filesMap.get(ArrayGroupItems.get(groupPosition));
	}
	public int getGroupCount() 
	{
	  return ArrayGroupItems.size();
	}
	public long getGroupId(int groupPosition) 
	{
		return 0;
	}
	/**
	 * Inflates a new header on every call. The group position is stored as the RelativeLayout's
	 * tag, so both listeners read the position from the view they are attached to.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
	                                 View convertView, ViewGroup parent) 
	{

	    LayoutInflater inflater =
	                       (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    convertView = inflater.inflate(R.layout.group_row, null);
	    RelativeLayout rl =(RelativeLayout) convertView.findViewById(R.id.relativeLayoutGroupRow);
	    ViewHolder holder = new ViewHolder(); 
	    holder.tv = (TextView) convertView.findViewById(R.id.favItemText);
	    holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
	    convertView.setTag(holder);
	    rl.setTag(groupPosition);
	    rl.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final String path =Environment.getExternalStorageDirectory()+"/call recorder";
				Logger.printMessage(ExpAdapter.class.getName(), "***long clicked", 11);
				final int grpPosition = (Integer)v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
				builder.setMessage("Are you sure you want to delete the recordings for this contact ?");
				builder.setCancelable(true);
				builder.setTitle("Delete");
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						// Deletes each file and favourite entry named key_suffix. The key's list
						// in filesMap is left as it is; only the key is removed from
						// ArrayGroupItems afterwards.
						for(int i=0;i<getChildrenCount(grpPosition);i++)
						{
							final String fileName = ArrayGroupItems.get(grpPosition) +"_"+filesMap.get(ArrayGroupItems.get(grpPosition)).get(i);

 							final File file = new File(path+"/"+fileName);
 							file.delete();
 							dbManager.removeFavData(fileName);
						}
						// An int argument selects List.remove(int), so each later group moves up
						// one position.
						ArrayGroupItems.remove(grpPosition);
 										
						ie.interestingEvent();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					    dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

				return true;
			}
		});
	    rl.setOnClickListener(new View.OnClickListener() { 
 		@Override 
 		public void onClick(View v) { 
 			int grpPosition = (Integer) v.getTag();
 			if (expList.isGroupExpanded(grpPosition)) 
 			{
 				expList.collapseGroup(grpPosition);
 			} 
 			else 
 			{
 				expList.expandGroup(grpPosition);
 				// Scrolls 60 px over 400 ms, then brings the group's row into view while keeping
 				// scrolling within the third row below it.
 				expList.smoothScrollBy(60, 400);
 				// Once earlier groups are expanded, group positions differ from flat list
 				// positions, so the packed group position is converted to its flat index before
 				// scrolling.
 				int flatPosition = expList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(grpPosition));
 				expList.smoothScrollToPosition(flatPosition,flatPosition+3);

 			}
 			
 			} 
 		});
	    // Read on every header bind; a stored "last_recorded" key that matches this group triggers
	    // the expansion below.
	    prefSettings = myContext.getSharedPreferences("pre", Context.MODE_PRIVATE);
	    // expand the group of the last recorded contact once, then clear the marker
	    if(viewRecordedFiles &&  ArrayGroupItems.get(groupPosition).equalsIgnoreCase(prefSettings.getString("last_recorded", null)))
	    {
	    	expList.expandGroup(groupPosition);
			// Uses the group index, plus two, directly as the flat scroll target.
			expList.smoothScrollToPosition(groupPosition+2);
			SharedPreferences.Editor prefEditor = prefSettings.edit();
			// Writing null removes the value, so only the first bind of that group after a
			// recording expands it; commit writes synchronously.
			prefEditor.putString("last_recorded",null);
			prefEditor.commit();
	    }
	    String groupName = ArrayGroupItems.get(groupPosition);
		holder.tv.setText(groupName);
	    // Shows the current child count in brackets, for example "(3)".
	    holder.tvCount.setText("("+getChildrenCount(groupPosition)+")");
	
	  return convertView;
	}

	public boolean hasStableIds() 
	{
	  return false;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
	/**
	 * tv holds the main label in both row types, and tvCount holds the child count in group rows.
	 */
	static class ViewHolder
	{
	  private TextView tv,tvCount;
	  RelativeLayout borderImg;
	}
	/**
	 * Removes every "Z", parses the text as dd-MM-yyyy HH-mm-ss, and renders "Today, hh:mmAM" for
	 * the current day or "d Mon ,hh:mmAM" otherwise. Any exception is logged and yields an empty
	 * string. For example, a time part of 14-07-09 gives HOUR 2, MINUTE 7 and PM, so the time
	 * reads "02:07PM".
	 */
	public static String getFormattedDate(String recievedDate)
	{
		String formattedDate = "";
		try
		{
			// Built on every call with the default locale and time zone, which also decide the day
			// isTodayDate compares.
			final SimpleDateFormat dateFormater =
			                          new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); 
			// Removes any "Z" because the pattern has no zone field.
			recievedDate = recievedDate.replaceAll("Z", "");
			Logger.printMessage("Utilities", "getFormattedDate:: removed Z:"+recievedDate, 11);
			
			Date date = dateFormater.parse(recievedDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			 
			int year = cal.get(Calendar.YEAR);
	        int monthNo = cal.get(Calendar.MONTH);
	        String month = nameOfMonth(monthNo);
	        int dateOfMonth = cal.get(Calendar.DAY_OF_MONTH);
	        
	        // HOUR is the 12-hour field (0-11), where 0 reads as 12, so 12:30 noon renders as "12:30PM".
	        int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
	        int minute = cal.get(Calendar.MINUTE);
	        String hourString = hour+"";
	        // Pads to two digits, so hour 2 becomes "02" and minute 7 becomes "07".
	        if(hour < 10)
	        {
	        	hourString = "0"+hourString;
	        }
	        String minuteString = minute+"";
	        if(minute < 10)
	        {
	        	minuteString = "0"+minuteString;
	        }
	        String amPm = "AM";
	        
	        if(cal.get(Calendar.AM_PM) == Calendar.PM)
	        {
	        	amPm = "PM";
	        }
			
			if(isTodayDate(cal))
			{
				formattedDate = "Today, "+hourString+":"+minuteString+amPm;
			}
			else
			{
				// The day of month is not padded and a space comes before the comma, so day 5
				// renders as "5 Mon ,02:07PM".
				formattedDate =  dateOfMonth+" "+month +" "+","+hourString+":"+minuteString+amPm;
			}
			
		}
		catch (Exception e)
		{
			Logger.printMessage("Utilities", "error while parsing date::"+recievedDate, 11);
		}
		return formattedDate;
	
	}
	/**
	 * Compares year, month and day of month with the current time in the default time zone; the
	 * time of day is ignored.
	 */
	private static boolean isTodayDate(Calendar cal)
	{
		boolean outcome = false;
	    int year = cal.get(Calendar.YEAR);
        int monthNo = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        long todayL = System.currentTimeMillis();
        Calendar todayCal = Calendar.getInstance();
        Date date = new Date(todayL);
        todayCal.setTime(date);
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonthNo = todayCal.get(Calendar.MONTH);
        int todayDayOfMonth = todayCal.get(Calendar.DAY_OF_MONTH);
	            
        if(year == todayYear && monthNo == todayMonthNo && dayOfMonth == todayDayOfMonth)
        {
        	outcome = true;
        }
        else
        {
        	outcome = false;
        }
		return outcome;
	}
	/**
	 * Maps Calendar.MONTH values 0 to 11 to short names, with June and July spelled out in full;
	 * any other value returns an empty string.
	 */
	public static String nameOfMonth(int monthNo)
    {
    	String month = "";
    	switch (monthNo)
    	{
    		case 0:{
    			month = "Jan";
    			break;
    			}
    		case 1:{
    			month = "Feb";
    			break;
    			}
    		case 2:{
    			month = "Mar";
    			break;
    			}
    		case 3:{
    			month = "Apr";
    			break;
    			}
    		case 4:{
    			month = "May";
    			break;
    			}
    		case 5:{
    			month = "June";
    			break;
    			}
    		case 6:{
    			month = "July";
    			break;
    			}
    		case 7:{
    			month = "Aug";
    			break;
    			}
    		case 8:{
    			month = "Sep";
    			break;
    			}
    		case 9:{
    			month = "Oct";
    			break;
    			}
    		case 10:{
    			month = "Nov";
    			break;
    			}
    		case 11:{
    			month = "Dec";
    			break;
    			}
    	}
    	return month;
    	
    }
}
