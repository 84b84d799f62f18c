/*
 * Shows the panels held in the shared application object as a list and routes the user from it to
 * other screens. onCreate sets the customer variant from the activity title, applies the theme,
 * builds the list and sets up the action bar. onRestart rebuilds the list so that changes made on
 * other screens appear when the user returns. Tapping a row stores that panel and its index in the
 * application object and opens PanelActivity. The add menu item stores index -1 and opens
 * MakeNewPanelActivity, which reads that index to choose between editing and creating.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class MainActivity extends SherlockListActivity {
	
	/**
	 * Binds app.panels to the list through an ArrayAdapter and installs the row click handler. It
	 * is called from both onCreate and onRestart, so each call replaces the previous adapter and
	 * listener.
	 */
	void loadListView(){
		final MyApplication app = (MyApplication) getApplication();
		final ArrayAdapter<Panel> adapter = new ArrayAdapter<Panel>(this, R.layout.my_panel_list, app.panels);
		this.setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

			    Panel selectedPanel = app.panels.get(position);
			    app.currentSelectedPanel = selectedPanel;
			    // MakeNewPanelActivity reads this index to tell an edit (0 or more) from a new
			    // panel (-1) and to update app.panels in place, so it must stay in step with
			    // currentSelectedPanel.
			    app.edit_panel_sel = position;
			    Intent myIntent = new Intent(view.getContext(), PanelActivity.class);
			    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent); 
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		loadListView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final MyApplication app = (MyApplication) getApplication();	
		
		// the app title decides which customer variant is running
		String whichCustomerStr = this.getTitle().toString();
		
		// Each comparison is exact and case-sensitive, so a title that differs only in case or
		// spacing is not matched.
		if(whichCustomerStr.equals("Neostar Alarm") == true){
			app.customer_sel = MyApplication.BALTER;
		}else if(whichCustomerStr.equals("Connect2Home") == true){
			app.customer_sel = MyApplication.BLAUPUNKT;
		}else if(whichCustomerStr.equals("El Matic GSM") == true){
			app.customer_sel = MyApplication.EL_MATIC;
		}else if(whichCustomerStr.equals("HouseGuardPro+") == true){
			app.customer_sel = MyApplication.HOUSEGUARDPRO;
		}else if(whichCustomerStr.equals("AMG-Aris") == true){
			app.customer_sel = MyApplication.AMG_ARIS;
		}else{
			// Any title not matched above falls back to CLIMAX, which none of the named titles use.
			app.customer_sel = MyApplication.CLIMAX;
		}
		
		
		// The theme is set before super.onCreate so that it applies to the views the activity
		// creates.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		
		loadListView();
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setTitle(R.string.main_activity_title);
		
		// Asks the package manager which broadcast receivers handle incoming SMS and logs each
		// one's class name and priority at error level. The result is only logged and changes
		// nothing else.
		Intent it = new Intent("android.provider.Telephony.SMS_RECEIVED");
		List<ResolveInfo> lstReceiver = getPackageManager().queryBroadcastReceivers(it, 0);
		for(ResolveInfo info: lstReceiver) {
			Log.e("devlog", "Receiver name:" + info.activityInfo.name + "; priority=" + info.priority);
		}
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		if (item.getItemId() == R.id.actionbar_add_new_panel) {
			MyApplication app = (MyApplication) getApplication();	
			// -1 tells MakeNewPanelActivity to show the create title, leave the fields empty and
			// append a new panel on save.
			app.edit_panel_sel = -1;
			
			Intent myIntent = new Intent(MainActivity.this, MakeNewPanelActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainActivity.this.startActivity(myIntent);
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

}
