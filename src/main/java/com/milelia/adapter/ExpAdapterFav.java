/*
 * Adapts a map of favourite call recordings to an ExpandableListView. Each group is a key from
 * ArrayGroupItems, and its children are the file-name strings stored under that key in filesMap.
 * Group rows show the key and a child count. Tapping a group row toggles expansion, and
 * long-pressing it asks before removing all of that group's favourite records through DbManager.
 * Child rows pick an incoming or outgoing icon from the file name's last character and show a date
 * parsed from the name. Tapping a child row opens a popup that plays, removes or shares the file
 * under "call recorder" on external storage. After each removal the adapter edits the shared list
 * and map in place, then calls ie.interestingEvent() so the host can refresh.
 */
package com.milelia.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Keeps the caller's list and map by reference, so every removal made here also changes the
 * caller's collections.
 */
public class ExpAdapterFav extends BaseExpandableListAdapter{

	private Context myContext;
	 /**
	  * Group keys in display order; a group position is an index into this list and also the key
	  * into filesMap.
	  */
	 private ArrayList<String> ArrayGroupItems;
	/**
	 * Maps each group key to its child names; the name on disk and in the database is the key,
	 * then "_", then the child name.
	 */
	private HashMap<String, ArrayList<String>> filesMap;
	/**
	 * Set by casting the constructor's context, so that context must implement InterestingEvent or
	 * construction fails with a ClassCastException.
	 */
	InterestingEvent ie;
	/**
	 * The list this adapter feeds; group clicks expand, collapse and scroll it directly.
	 */
	private ExpandableListView expList;
	
	private static final String TAG=ExpAdapterFav.class.getSimpleName();
	SharedPreferences prefSettings;
	DbManager dbManager;
	
		 /**
		  * Stores the shared collections and the list view, then obtains the database singleton.
		  */
		 public ExpAdapterFav(Context context, ArrayList<String> arrayGroupItemsFav,
	   			HashMap<String, ArrayList<String>> filesMapFav,ExpandableListView expList) {
	   			
	    ie= (InterestingEvent) context;
		myContext = context;
		
			filesMap=filesMapFav;
		 ArrayGroupItems = arrayGroupItemsFav;
		 this.expList=expList;
		 // On a new instance dbManager is still null here, so createInstance runs with the context
		 // before getInstance is read.
		 if(dbManager==null)
		    DbManager.createInstance(myContext);
		 dbManager = DbManager.getInstance();
	    }
	

	    /**
	     * Child rows read their names straight from filesMap, so this lookup is not used by the
	     * views below.
	     */
	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	    	return null;
	    }

	    /**
	     * Every child and group gets id 0; hasStableIds returns false to match.
	     */
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return 0;
	    }

	  
	    /**
	     * Inflates a new row on every call instead of reusing convertView, then wires a click
	     * popup whose actions act on the file named by this row's positions.
	     */
	    @Override
	    public View getChildView(final int groupPosition, final int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent) {
	    	Logger.printMessage(TAG, "****childview", 11);
	    	
	    	final Bundle mBundle=new Bundle();
	  

	        LayoutInflater inflater = (LayoutInflater) myContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.contact_list, null);
	        ViewHolder holder = new ViewHolder();
	        holder.tv = (TextView) view.findViewById(R.id.tvlistitem);
	        ImageView iv=(ImageView)view.findViewById(R.id.iv_callType);
		    
	        // a file name ending in "x" marks an incoming call
	    	int endChar=filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).length();
	        // substring(endChar - 1) yields the last character, so "…x" or "…X" shows the incoming
	        // icon and anything else shows the outgoing one; the name must not be empty.
	        if((filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition)).substring(endChar-1).equalsIgnoreCase("x"))
	        	iv.setImageResource(R.drawable.incoming_icon);
	        else
	    	iv.setImageResource(R.drawable.outgoing_icon);
	        
	        // This holder tag is replaced two lines below by the position Bundle, which is what
	        // the click handler reads back.
	        view.setTag(holder);
	        
	       
	        // Group and child positions are saved on the view so the click handler can find the
	        // file name when it runs.
	        mBundle.putInt("G", groupPosition);
	        mBundle.putInt("C", childPosition);
	        view.setTag(mBundle);
	        view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					// Positions come from the tag at click time, not from this method's
					// parameters.
					Bundle mBundle= (Bundle) v.getTag();
					final int grpPosition = mBundle.getInt("G");
					final int chldPosition = mBundle.getInt("C");
					final String path = Environment.getExternalStorageDirectory() + "/call recorder";
					// Rebuilds the full stored name, for example key "A" and child "c.amr" give
					// "A_c.amr", used both as the file name and as the database key.
					final String fileName=ArrayGroupItems.get(grpPosition)+"_"+filesMap.get(ArrayGroupItems.get(grpPosition)).get(chldPosition);
					
					Logger.printMessage(ExpAdapter.class.getName(),"***"+fileName, 11);
					final String filePath=path+"/"+fileName;
					
					ActionItem play=new ActionItem();
					play.setTitle("Play");
					play.setIcon(myContext.getResources().getDrawable(R.drawable.play_icon));
					ActionItem delete=new ActionItem();
					delete.setTitle("Remove");
					delete.setIcon(myContext.getResources().getDrawable(R.drawable.erase));
					ActionItem share=new ActionItem();
					share.setTitle("Share");
					share.setIcon(myContext.getResources().getDrawable(R.drawable.share_icon));
					
					// The order of addActionItem sets the popup index: 0 is Play, 1 is Remove, 2
					// is Share, matching the branches in onItemClick.
					QuickAction mQuickAction=new QuickAction(myContext);
					mQuickAction.addActionItem(play);
		    	   	mQuickAction.addActionItem(delete);
		    	   	mQuickAction.addActionItem(share);
					
					mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					    @Override
					    
					    public void onItemClick(int pos) {        
					                if(pos==0)
					                {
					                	// Asks the system to open the file as AMR audio through a
					                	// file Uri.
					                	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		    							intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/amr");
		    							myContext.startActivity(intent);
					                }
					    
					                else if(pos==1){
					                	 // Removal only runs after the user confirms with Yes; No
					                	 // just closes the dialog.
					                	 AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
										    builder.setMessage("Are you sure you want to remove this recording from favourites ?")
										           .setCancelable(true)
										           .setTitle("Remove")
										           .setInverseBackgroundForced(true)
										           
										           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										               @Override
										               public void onClick(DialogInterface dialog, int which) {
											                // alNew is the list held in filesMap, so removing
											                // from it updates the map without putting it back.
											                ArrayList<String> alNew=filesMap.get(ArrayGroupItems.get(grpPosition));
											                String s=ArrayGroupItems.get(grpPosition);
											                for(int i=0;i<alNew.size();i++){
											                	if(alNew.get(i).equalsIgnoreCase(filesMap.get(ArrayGroupItems.get(grpPosition)).get(chldPosition))){
											                		alNew. remove(i);
											                		 
											                	}
											                	
											                	
											                }
											               
											                
											                // Removes the favourite record under the prefixed
											                // name built above.
											                dbManager.removeFavData(fileName);
											   	    
											                // When the group has no children left, its key is
											                // dropped so the group disappears from
											                // getGroupCount.
											                if(getChildrenCount(grpPosition)==0)
											                	ArrayGroupItems.remove(grpPosition);
											               
											                // Tells the host the data changed so it can rebuild
											                // or refresh the list.
											                ie.interestingEvent();
											                
										               }
										           })
										           .setNegativeButton("No", new DialogInterface.OnClickListener() {
										               @Override
										               public void onClick(DialogInterface dialog, int which) {
										                    dialog.dismiss();
										               }
										           });
										    AlertDialog alert = builder.create();
										    alert.show();
					                	
					                }       
					                else if(pos==2){
			    							Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    							sendIntent.setType("audio/amr");
			    							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Recording");
			    							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse( "file://"+path+"/"+fileName ));
			    							sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy the recording");
			    							myContext.startActivity(Intent.createChooser(sendIntent, "Send via:"));
			    							} 
					    }
	    			});
				    // Shows the popup anchored to the tapped row.
				    mQuickAction.show(v);	
				}
	        	
	        });
	   
	        
	        // The date text is everything before the first '.'. For example "12-03-2014
	        // 14-05-30.amr" passes "12-03-2014 14-05-30", which shows as "12 Mar ,02:05PM" unless
	        // it is today. A name without '.' gives -1 and substring throws.
	        int index=filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).indexOf(".");
	        String dateText=	getFormattedDate(filesMap.get(ArrayGroupItems.get(groupPosition)).get(childPosition).substring(0, index));
	        holder.tv.setText(dateText);
	        
	        
	        
	        return view;
	    }

	  
	    /**
	     * The group key must have an entry in filesMap; the count is that list's size.
	     */
	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	return filesMap.get(ArrayGroupItems.get(groupPosition)).size();
	    }

		
	    @Override
	    public Object getGroup(int groupPosition) {
	    	// Returns the group's child list, not its name.
	    	return filesMap.get(ArrayGroupItems.get(groupPosition));
	    }

	   
	    @Override
	    public int getGroupCount() {
	        return ArrayGroupItems.size();
	    }

	    
	    @Override
	    public long getGroupId(int groupPosition) {
	        return 0;
	    }


	    /**
	     * Inflates a new group row each call and attaches tap and long-press handlers to its inner
	     * RelativeLayout.
	     */
	    @Override
	    public View getGroupView(final int groupPosition, boolean isExpanded,
	            

				View convertView, ViewGroup parent) {
	    	 LayoutInflater inflater = (LayoutInflater) myContext
	                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         View view = inflater.inflate(R.layout.group_row, null);
	         
	         RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.relativeLayoutGroupRow);
	         
	         ViewHolder holder = new ViewHolder();
	         holder.tv = (TextView) view
	                 .findViewById(R.id.favItemText);
	         holder.tvCount = (TextView) view
	                 .findViewById(R.id.tv_count);
	         view.setTag(holder);
	         // Both listeners read the group position back from this tag.
	         rl.setTag(groupPosition);
	         
	         rl.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(final View v) {
						String path = Environment.getExternalStorageDirectory() + "/call recorder";
						Logger.printMessage(ExpAdapter.class.getName(),"***long clicked", 11);
						
						final int grpPosition = (Integer) v.getTag();
						
						
						 AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
						    builder.setMessage("Are you sure you want to remove the recordings for this contact from favourites ?")
						           .setCancelable(true)
						           .setTitle("Delete")
						           .setInverseBackgroundForced(true)
						           
						           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						               @Override
						               public void onClick(DialogInterface dialog, int which) {
						                	// getChildrenCount is re-evaluated each pass; each
						                	// child's prefixed name is removed from the favourites
						                	// database.
						                	for(int i=0;i<getChildrenCount(grpPosition);i++){
						                		
						                		String fileName=ArrayGroupItems.get(grpPosition)+"_"+filesMap.get(ArrayGroupItems.get(grpPosition)).get(i);
						    	   	    
										dbManager.removeFavData(fileName);
						                	} 
						                	// Drops the group key so the group leaves the list;
						                	// the host is then notified.
						                	ArrayGroupItems.remove(grpPosition);
						                ie.interestingEvent();
						   	    		

						               
						           }
						           })
						           
						           .setNegativeButton("No", new DialogInterface.OnClickListener() {
						               @Override
						               public void onClick(DialogInterface dialog, int which) {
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
						// A tap toggles the group: collapse if it is open, otherwise expand and
						// scroll.
						if(expList.isGroupExpanded(grpPosition))
							expList.collapseGroup(grpPosition);
						else
						{
							expList.expandGroup(grpPosition);
							// After expanding, scrolls 60 pixels over 400 ms, then converts the
							// group to its flat list position and scrolls toward it, bounded three
							// rows below, so the newly shown children come into view.
							expList.smoothScrollBy(60, 400);
							int flatPosition = expList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(grpPosition));
							expList.smoothScrollToPosition(flatPosition, flatPosition+3);
						}

					}
				});
			
	         
	         
	         
	         
	         String groupName=ArrayGroupItems.get(groupPosition);
	         holder.tv.setText(groupName); 
	         // Shows the child count in parentheses, for example "(3)".
	         holder.tvCount.setText("("+getChildrenCount(groupPosition)+")");
	        	 
	         return view;
	    }

	    
	    @Override
	    public boolean hasStableIds() {
	    	
	        return false;
	    }

	  	    
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	    
	    /**
	     * Holds a row's text views; it is set as the view tag, but child rows later replace it.
	     */
	    static class ViewHolder{
	     	 private TextView tv,tvCount;
	     	 RelativeLayout borderImg;
	      }
		
		

		/**
		 * Strips every 'Z', parses "dd-MM-yyyy HH-mm-ss" in the default time zone and builds
		 * either "Today, hh:mmAM/PM" or "day Mon ,hh:mmAM/PM". Any parse or other exception is
		 * logged and the empty string is returned.
		 */
		@SuppressLint("SimpleDateFormat")
		public static String getFormattedDate(String recievedDate) {
			String formattedDate = "";  
			try {
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"dd-MM-yyyy HH-mm-ss");
				recievedDate = recievedDate.replaceAll("Z", "");
				Logger.printMessage(
						"Utilities",
						"getFormattedDate:: removed Z:" + recievedDate,
						11);
				Date date = dateFormater.parse(recievedDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int year = cal.get(Calendar.YEAR);
				int monthNo = cal.get(Calendar.MONTH);
				String month = nameOfMonth(monthNo);
				int dateOfMonth = cal.get(Calendar.DATE);

				// HOUR is the 12-hour field (0–11), where 0 reads as 12. For example, 13:05 gives
				// hour 1, shown as "01:05PM", and 12:30 shows as "12:30PM".
				int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
				int minute = cal.get(Calendar.MINUTE);
				String hourString = "" + hour;
				// Hour and minute are zero-padded to two digits, so 9:05 becomes "09:05".
				if (hour < 10) {
					hourString = "0" + hourString;
				}
				String minuteString = "" + minute;
				if (minute < 10) {
					minuteString = "0" + minuteString;
				}

				String amPm = "AM";
				// AM_PM picks the suffix, so 00:15 reads "12:15AM" and 23:40 reads "11:40PM".
				if (cal.get(Calendar.AM_PM) == Calendar.PM) {
					amPm = "PM";
				}
				// Dates on today's calendar day replace the day and month with "Today".
				if (isTodayDate(cal)) {
					formattedDate = "Today, " + hourString + ":" + minuteString + amPm;
				} else {
					// No year is printed, and a space comes before the comma, for example "5 Jan
					// ,08:30AM".
					formattedDate = dateOfMonth + " " + month + " " +","
							+ hourString + ":" + minuteString+amPm;
				}
			} catch (Exception e) {
				Logger.printMessage("Utilities",
						"error while parsing date::" + recievedDate,
						11);
			}
			return formattedDate;
		}

		/**
		 * check whether the date belongs to today.
		 * 
		 * @param cal
		 *            calender object containing the date to be compared to
		 *            today's date
		 * @return true / false
		 */
		private static boolean isTodayDate(Calendar cal) {

			boolean outcome = false;

			// Only year, month and day of month are compared, so any time on the same calendar day
			// counts as today.
			int year = cal.get(Calendar.YEAR);
			int monthNo = cal.get(Calendar.MONTH);
			int dayOfMonth = cal.get(Calendar.DATE);

			long todayL = System.currentTimeMillis();
			// Current time comes from System.currentTimeMillis in the default time zone, the same
			// one getFormattedDate's Calendar uses.
			Calendar todayCal = Calendar.getInstance();

			Date date = new Date(todayL);

			todayCal.setTime(date);

			int todayYear = todayCal.get(Calendar.YEAR);
			int todayMonthNo = todayCal.get(Calendar.MONTH);
			int todayDayOfMonth = todayCal.get(Calendar.DATE);
			if ((year == todayYear && monthNo == todayMonthNo && dayOfMonth == todayDayOfMonth)) {
				outcome = true;
			}

			return outcome;
		}

		


		/**
		 * Maps a Calendar month index from 0 to 11 to a short label, for example 2 gives "Mar".
		 * June and July are spelled in full, and any other index returns "".
		 */
		public static String nameOfMonth(int monthNo) {
			String name = "";
			switch (monthNo) {
			case 0:
				name = "Jan";
				break;
			case 1:
				name = "Feb";
				break;
			case 2:
				name = "Mar";
				break;
			case 3:
				name = "Apr";
				break;
			case 4:
				name = "May";
				break;
			case 5:
				name = "June";
				break;
			case 6:
				name = "July";
				break;
			case 7:
				name = "Aug";
				break;
			case 8:
				name = "Sep";
				break;
			case 9:
				name = "Oct";
				break;
			case 10:
				name = "Nov";
				break;
			case 11:
				name = "Dec";
				break;
			}

			return name;
		}


}
