/*
 * Builds the main screen from three tabs, each hosting its own activity: status, view records and
 * favourites. The caller picks the opening tab through the tabType extra. The launching intent's
 * action is forwarded only to the view records tab.
 */
package com.milelia.service;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/*
 * TabHost class acts as the Main activity for the Application. All the Tabbed views are initiated in this class.  
 * 
 */

public class TabWidgetController extends TabActivity {
	
    Bundle mBundle;
    Boolean viewRecordsState;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabhost);
        TabHost tabHost = getTabHost(); 
       String tabType = getIntent().getStringExtra("tabType");
        // Concatenating with an empty string turns a missing action into the text null rather than
        // a null reference before it is forwarded.
        String action = "" + getIntent().getAction();
        TabHost.TabSpec spec;  
        Intent intent;  
        View tabview = createTabView(tabHost.getContext(), "Status");
     
    // Create an Intent to launch an Activity for the tab
        intent = new Intent().setClass(this, CallRecorderActivity.class);
       // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("status").setIndicator(tabview)
                      .setContent(intent);
        tabHost.addTab(spec);

        View tabview1 = createTabView(tabHost.getContext(), "View Records");
     
        intent = new Intent(this, ContactListView.class);
        intent.setAction(action);
        spec = tabHost.newTabSpec("view_records").setIndicator(tabview1)
                      .setContent(intent);
        tabHost.addTab(spec);
          
        View tabview3 = createTabView(tabHost.getContext(), "Favourites");
        Intent mIntent =new Intent(this, FavRecordingListView.class);
        // Unlike the other two tabs, the favourites intent carries single-top and new-task flags.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        spec = tabHost.newTabSpec("favourites").setIndicator(tabview3)
                .setContent(mIntent);
        tabHost.addTab(spec);


        // tabType must equal one of the tags given to newTabSpec: status, view_records or
        // favourites.
        tabHost.setCurrentTabByTag(tabType);    
    }
    
	/**
	 * Inflates tabs_bg without a parent, sets its tabsText label, and returns the view for use as
	 * a tab indicator.
	 */
	private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
}
