/*
 * Edits the SMS reporting entries of the selected panel and sends them to it as SMS commands. A
 * top spinner picks an entry. Each pick rebuilds an editor view from that entry in
 * app.currentSelectedPanel.reportingSettings, with a phone number, a report type, an event filter
 * and an account number. Save copies the editor back into that entry and sends an RPTN command.
 * The sync items send an RPT? query instead. Both sends go through the SMS_Activity helpers, which
 * block the UI until smsUIDone runs, and onPause forces that call if the activity leaves while a
 * command is pending.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class ReportingSettingsMainActivity extends SMS_Activity{

	/**
	 * Index into reportingSettings of the entry being edited, set by the top spinner. Save writes
	 * to this entry, and the RPTN command numbers it from 1, so index 0 goes out as "RPTN:1".
	 */
	private int editingReportingSettingsIndex = 0;
	/**
	 * Editor view for the current entry. It is replaced on every top-spinner pick, so the lookups
	 * below always hit the latest copy.
	 */
	private View changeableView;
	
	protected void onPause(){
		super.onPause();
		
		MyApplication app = (MyApplication)getApplication();
		// While a command is pending, leaving the activity ends the wait at once. The flag is
		// cleared and the registered originator's smsUIDone removes the wheel and resets the sync
		// state, so no blocked UI or stale sync state outlives this screen.
		if( app.blockUI ){
			if( app.originatorActivity != null ){
				app.blockUI = false;
				app.originatorActivity.smsUIDone();
			}
		}
    }
		
	
	@Override
	public void recreateUI(){
		
		final MyApplication app = (MyApplication)getApplication();
		
		// Everything else is built from this spinner's listener. A Spinner also reports its
		// initial selection, so entry 0 is loaded into the editor when the screen first opens.
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.reporting_settings_spinner_array, R.layout.main_menu_spinner_textview);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

		    		
		            @Override
		            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
		            		long id) {
		            	
		            	editingReportingSettingsIndex = position;
		            	
		            	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout9);
		            	LayoutInflater inflater = LayoutInflater.from(ReportingSettingsMainActivity.this);
		            	
		            	// The old editor is removed before a new one is added, so only one set of
		            	// editor fields exists and the save path reads the fields of the entry
		            	// shown.
		            	if( changeableView != null )
		            		linearLayout.removeView(changeableView);
		            	
		            	changeableView = inflater.inflate(R.layout.reporting_settings_edit_reporting, null);
		            	linearLayout.addView(changeableView);

		            	////////////////////////////////////////////////////////////////
		        	
		            	final EditText et = (EditText)findViewById(R.id.editText1);
		            	// Limits the phone number field to 20 characters. A fresh watcher is
		            	// attached to each new editor.
		            	et.addTextChangedListener(new TextWatcher() {
		            		private CharSequence temp;
		            		private int editStart;
		            		private int editEnd;

		            		@Override
		            		public void beforeTextChanged(CharSequence s, int start,
		            				int count, int after) {
		            			temp = s;
		            		}

		            		@Override
		            		public void onTextChanged(CharSequence s, int start,
		            				int before, int count) {
		            		}

		            		@Override
		            		public void afterTextChanged(Editable s) {
		            			editStart = et.getSelectionStart();
		            			editEnd = et.getSelectionEnd();
	        			
		            			if (temp.length() > 20) {
		            				long currentTime = Calendar.getInstance().getTimeInMillis();
		            				// Throttles the warning to at most one toast every 2000 ms,
		            				// using a timestamp kept in the application object so it holds
		            				// across editors.
		            				if( currentTime - app.toastTime > 2000 ){
		            					Toast.makeText(ReportingSettingsMainActivity.this, R.string.toast_edittext_warning7,
		            							Toast.LENGTH_SHORT).show();
		            					app.toastTime = currentTime;
		            				}
		            				// Over the limit, the character just before the cursor is
		            				// removed, which is the one just typed when typing at the end.
		            				// The text is then written back and the cursor restored.
		            				s.delete(editStart - 1, editEnd);
		            				int tempSelection = editStart;
		            				et.setText(s);
		            				et.setSelection(tempSelection);
		            			}
		            		}
		            	});

		            	////////////////////////////////////////////////////////////////
		        	

		            	Spinner spinner2 = (Spinner) changeableView.findViewById(R.id.spinner1);
		                ArrayAdapter<CharSequence> adapter2;
		                // For BALTER and BLAUPUNKT a different type list is used. Its entries
		                // must keep positions 0-3, because loading and saving map those positions
		                // to S, V, C, D.
		                if( app.customer_sel == MyApplication.BALTER || app.customer_sel == MyApplication.BLAUPUNKT )
		                    adapter2 = ArrayAdapter.createFromResource(
		                            ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_type_array_1, R.layout.spinner_textview);
		                else
		                    adapter2 = ArrayAdapter.createFromResource(
		                            ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_type_array, R.layout.spinner_textview);
		                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		                spinner2.setAdapter(adapter2);
		                spinner2.setOnItemSelectedListener(
		                		new AdapterView.OnItemSelectedListener() {

		    		            		
		    		                @Override
		    		                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
		    		                		long id) {
		    		                	
		    		                	Spinner spinner3 = (Spinner) changeableView.findViewById(R.id.spinner2);
		    		                	// Type position 1 is voice, which disables the event
		    		                	// spinner. Every other type enables it again.
		    		                	if( position == 1 ){	//voice
		    		                		spinner3.setEnabled(false);
		    		                	}
		    		                	else{	//SMS, CI and DD
		    		                		spinner3.setEnabled(true);
		    		                	}
		    		                	
		    		                	View tv = findViewById(R.id.textView4);
		    		                	EditText et4 = (EditText) findViewById(R.id.editText4);
		    		                	// The account number row shows only for types 2 and 3.
		    		                	// Save prefixes the account number, and requires one, only
		    		                	// for those same two types.
		    		                	if( position == 0 || position == 1 ){
		    		                		tv.setVisibility(View.INVISIBLE);
		    		                		et4.setVisibility(View.INVISIBLE);
		    		                	}
		    		                	else{
		    		                		tv.setVisibility(View.VISIBLE);
		    		                		et4.setVisibility(View.VISIBLE);
		    		                	}


		    		                }

		    		                @Override
		    		                public void onNothingSelected(AdapterView<?> parentView) {
		    		                	;
		    		                }
		    		            });

		                Spinner spinner3 = (Spinner) changeableView.findViewById(R.id.spinner2);
		                ArrayAdapter<CharSequence> adapter3;
		                adapter3 = ArrayAdapter.createFromResource(
		                			ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_events_array, R.layout.spinner_textview);
		                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		                spinner3.setAdapter(adapter3);
		                spinner3.setOnItemSelectedListener(
		                		new AdapterView.OnItemSelectedListener() {

		    		            		
		    		                @Override
		    		                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
		    		                		long id) {
		    		                }

		    		                @Override
		    		                public void onNothingSelected(AdapterView<?> parentView) {
		    		                	;
		    		                }
		    		            });
		                
		                EditText editText1 = (EditText)changeableView.findViewById(R.id.editText1);
		            	// The editor is filled from the stored entry for the picked position.
		            	editText1.setText(app.currentSelectedPanel.reportingSettings[position].phoneNumber);
		            	
		            	// Maps the stored type letter to a spinner position: S to 0, V to 1, C to
		            	// 2, D to 3. Save uses the reverse mapping. Any other letter leaves the
		            	// new adapter at its default position 0.
		            	if(app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("S") ){
		            		spinner2.setSelection(0);	//sms text
		            	}
		            	else if(app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("V") ){
		            		spinner2.setSelection(1);	//voice
		            	}
		            	
		            	if(app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("C") ){
		            		spinner2.setSelection(2);	//Contact ID
		            	}
		            	else if(app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("D") ){
		            		spinner2.setSelection(3);	//SMS Digital
		            	}
		            	

		            	// Maps the event letter the same way: A to 0, S to 1, X to 2. Any other
		            	// value leaves position 0.
		            	if(app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("A") ){	//show alarm events
		            		spinner3.setSelection(0);	
		            	}
		            	else if(app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("S") ){	//show system events
		            		spinner3.setSelection(1); 	
		            	}
		            	else if(app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("X") ){	//no reporting
		            		spinner3.setSelection(2);	
		            	}
		            	
		            	EditText editText4 = (EditText)changeableView.findViewById(R.id.editText4);
		            	editText4.setText(app.currentSelectedPanel.reportingSettings[position].accountNumber);
		            }

		            @Override
		            public void onNothingSelected(AdapterView<?> parentView) {
		            	;
		            }

		            

		        });



	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme must be set before super.onCreate so it applies when the window is built.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporting_settings_main_activity);
		
		// recreateUI looks up views by id, so it must run after setContentView.
		recreateUI();
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(R.string.panel_activity_reporting_settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.reporting_settings_sync, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		MyApplication app = (MyApplication)getApplication();
		String phoneNo = app.currentSelectedPanel.sim;
		String command = "";
		RelativeLayout changeableLayout;
		
        RelativeLayout currentLayout = (RelativeLayout)findViewById(R.id.RelativeLayout9);
		int itemId = item.getItemId();
		if( itemId == R.id.menu_sync_reporting_1 || itemId == R.id.menu_sync_reporting_2 ){
					// Any other simulateItem means a sync is still pending. smsUIDone resets it to
					// SIMULATE_SYNC_NOTHING, and until then sync taps are ignored.
					if( app.simulateItem != MyApplication.SIMULATE_SYNC_NOTHING )
						return true;
					app.syncNumberOfReportingsLeft = 6;	//enable to send out sync commands to panel
					if( item.getItemId() == R.id.menu_sync_reporting_1 ){
						// The command is the panel keyword, its code and the query, separated by
						// spaces, for example "<keyword> <code> RPT?:1" for the first item.
						command = app.currentSelectedPanel.keyword+ " " + app.currentSelectedPanel.code + " " + "RPT?:" + "1";
					}
					else if( item.getItemId() == R.id.menu_sync_reporting_2 ){
						command = app.currentSelectedPanel.keyword+ " " + app.currentSelectedPanel.code + " " + "RPT?:" + "2";
					}
					
					// Nothing is sent when the panel SIM number is empty. simulateItem is set only
					// when the command goes out.
					if (phoneNo.length() > 0 && command.length() > 0) {
						if( item.getItemId() == R.id.menu_sync_reporting_1 ){
							app.simulateItem = MyApplication.SIMULATE_SYNC_REPORTING_1;
						}
						if( item.getItemId() == R.id.menu_sync_reporting_2 ){
							app.simulateItem = MyApplication.SIMULATE_SYNC_REPORTING_2;
						}							
						// syncPanel shows the wheel over the whole relative layout, blocks touches
						// and sends the SMS using the sync timeout.
						syncPanel(currentLayout, phoneNo, command);
					}
	            return true;
		}
		else if( itemId == R.id.action_bar_save ){
					changeableLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_changeable);

					///////////////////////////////////////////
					EditText et = (EditText)findViewById(R.id.editText1);
					//hide the virtual keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard so it does not cover the progress wheel that follows.
					imm.hideSoftInputFromWindow( et.getWindowToken(), 0);
					///////////////////////////////////////////
		

					EditText editText1 = (EditText)changeableLayout.findViewById(R.id.editText1);
					// The editor values are copied into the entry before validation. A save
					// rejected below still leaves the edited values in memory.
					app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].phoneNumber = editText1.getText().toString();
		
					Spinner spinner2 = (Spinner) changeableLayout.findViewById(R.id.spinner1);
					// Reverses the load mapping: positions 0 to 3 become S, V, C, D. Any other
					// position keeps the old type letter.
					int type = spinner2.getSelectedItemPosition();
	                if( type == 0 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].type = "S";   //SMS
	                }
	                else if( type == 1 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].type = "V";
	                }
	                else if( type == 2 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].type = "C";   //SMS Contact ID
	                }
	                else if( type == 3 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].type = "D";   //SMS Digital
	                }
	                
	                
	                Spinner spinner3 = (Spinner) changeableLayout.findViewById(R.id.spinner2);
					// Positions 0 to 2 become A, S, X. Any other position keeps the old events
					// value.
					int events = spinner3.getSelectedItemPosition();
	                if( events == 0 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].events = "A";   //show alarm events
	                }
	                else if( events == 1 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].events = "S";   //show system events
	                }
	                else if( events == 2 ){
	                    app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].events = "X";   //no reporting
	                }
	                
	                EditText editText4 = (EditText)changeableLayout.findViewById(R.id.editText4);	//Account number
	                app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].accountNumber = editText4.getText().toString();
	                
					// Worked example: entry index 0, type 2, account "12", phone "555" and events
					// A give "<keyword> <code> RPTN:1,12@555,C,A". With type 0 the account part is
					// left out: "RPTN:1,555,S,A".
					command = app.currentSelectedPanel.keyword+ " " + app.currentSelectedPanel.code + " " + "RPTN:" + String.valueOf(editingReportingSettingsIndex+1) + ",";
	                if( type == 2 || type == 3){
	                	command+= app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].accountNumber + "@";
	                }

	                command+= app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].phoneNumber + ",";
	                
	                command+= app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].type + "," + app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].events;
					
					// Checks in order: an empty phone number is refused first, then a missing
					// account number for types 2 and 3. Only when both pass is the command sent.
					if(app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].phoneNumber.length() == 0 ){
						Toast.makeText(ReportingSettingsMainActivity.this, R.string.toast_edittext_warning12,
								Toast.LENGTH_SHORT).show();
					}
					else if( (type == 2 || type == 3) && app.currentSelectedPanel.reportingSettings[editingReportingSettingsIndex].accountNumber.length() == 0 ){
						Toast.makeText(ReportingSettingsMainActivity.this, R.string.toast_edittext_warning13,
								Toast.LENGTH_SHORT).show();
					}
					else{	
						// phoneNo is the panel SIM number, not the reporting number. When it is
						// empty nothing is sent and no toast is shown.
						if (phoneNo.length() > 0 && command.length() > 0) {
								sendSMS_Command(currentLayout, phoneNo, command);
						}
					}
					return true;
		}
		else
			return super.onOptionsItemSelected(item);
		
	}

}
