/*
 * Feeds an ExpandableListView from two parallel string arrays. Headers come from groupItems, and
 * the one row under each header is read from answers at the same index. A tap on a header toggles
 * its expansion and scrolls toward it, while a tap on a child row does nothing.
 */
package com.milelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaVio.util.InterestingEvent;
import com.milelia.service.Logger;
import com.milelia.service.R;

/**
 * Shows questions as group headers. Each question has exactly one child, the answer at the same
 * index in answers, so answers needs at least as many entries as ArrayGroupItems.
 */
public class ExpAdapterFaq extends BaseExpandableListAdapter{
	private Context myContext; 
	private String[] ArrayGroupItems;
	private ExpandableListView expList;
	private String[] answers;
	private static final String TAG =
            ExpAdapterFaq.class.getSimpleName();
	InterestingEvent ie;
	
	 public ExpAdapterFaq(Context context, String[] groupItems,
		                         String[] answers, ExpandableListView expList) {
		// Throws ClassCastException unless the context implements InterestingEvent.
		ie = (InterestingEvent) context;
		myContext = context;
		this.answers = answers;
		ArrayGroupItems = groupItems;
		this.expList = expList;
		
		
	}
	public Object getChild(int groupPosition, int childPosition) 
	{	
		return  null ;
	}
	public long getChildId(int groupPosition, int childPosition) 
	{
	  return 0;
	}
	public View getChildView(int groupPosition, final int childPosition,
	                                 boolean isLastChild, View convertView, ViewGroup parent) 
	{
	  Logger.printMessage(TAG, "****childview", 11);
      LayoutInflater inflater =
	                       (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  // A new row is inflated on every call, and the passed convertView is replaced rather than
	  // reused.
	  convertView = inflater.inflate(R.layout.child_list_faqs, null);
	  ViewHolder holder = new ViewHolder(); 
	  holder.tv = (TextView) convertView.findViewById(R.id.tvlistitem);

	  convertView.setTag(holder);
	  // The empty listener still makes the row clickable, so taps on it are consumed with no
	  // action.
	  convertView.setOnClickListener(new View.OnClickListener() 
	 	{ 
	 		@Override
	 		public void onClick(final View v) 
	 		{ 
	 			
	 		}
	 	});
	  // each group has a single child holding the answer text
	  String text = answers[groupPosition];
	  holder.tv.setText(text);
	  return convertView;
	}
	public int getChildrenCount(int groupPosition)
	{
	return 1;
	}
	/**
	 * Returns the answer for the position, not the question shown in the header.
	 */
	public Object getGroup(int groupPosition) 
	{
		return answers[groupPosition];
	}
	public int getGroupCount() 
	{
	  return ArrayGroupItems.length;
	}
	public long getGroupId(int groupPosition) 
	{
		return 0;
	}
	public View getGroupView(int groupPosition, boolean isExpanded,
	                                 View convertView, ViewGroup parent) 
	{

	    LayoutInflater inflater =
	                       (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    convertView = inflater.inflate(R.layout.group_row_faqs, null);
	    RelativeLayout rl =(RelativeLayout) convertView.findViewById(R.id.relativeLayoutGroupRow);
	   
	    ViewHolder holder = new ViewHolder(); 
	    holder.tv = (TextView) convertView.findViewById(R.id.favItemText);
	    convertView.setTag(holder);
	    // The position is kept on the header view so the click listener can read which group was
	    // tapped.
	    rl.setTag(groupPosition);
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
 				expList.smoothScrollBy(60, 400);
 				// Unlike ExpAdapter, this passes the group index directly as the flat position and
 				// scrolls within three rows below it.
 				expList.smoothScrollToPosition(grpPosition,grpPosition+3);

 			}
 			
 			} 
 		});
	   
			String groupName = ArrayGroupItems[groupPosition];
			holder.tv.setText(groupName);
	   
	
	  return convertView;
	}

	public boolean hasStableIds() 
	{
	  return false;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
	
	static class ViewHolder
	{
	  private TextView tv;
	}
}
