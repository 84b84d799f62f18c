/*
 * Edits the home-automation rules stored in app.currentSelectedPanel.haSettings and sends the
 * edited rule to the panel as an SMS command. recreateUI fills a top spinner with rule slots.
 * Choosing slot n inflates a fresh ha_settings_edit view into linearLayout9, loads rule n into its
 * spinners and checkboxes, and stores n in editingHASettingsIndex. The save action reads the same
 * widgets back, writes them into rule n and sends a "HARN:" message through sendSMS_Command. The
 * sync action sends "HAR?:" through syncPanel, guarded by the shared app.simulateItem flag.
 */
package com.garlenex.vestaezhome.lib;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

/**
 * The state that lives across callbacks is the current editor view and the slot index; the rule
 * data itself stays in MyApplication, so the load and save paths meet only through those two
 * fields.
 */
public class HASettingsMainActivity extends SMS_Activity {
	
    /**
     * Holds the editor inflated for the current slot. It is replaced on every slot selection, and
     * the save path reads the exclusion checkboxes from it.
     */
    private View changeableView;
    /**
     * Slot being edited, equal to both the top spinner position and the index into haSettings.
     * Save uses it to pick the rule, its entry letter and the slot number in the message (index 0
     * is sent as "1").
     */
    private int editingHASettingsIndex = 0;

    @Override
    protected void onPause() {
        // The flag is cleared before smsUIDone is called, so the originator is notified after the
        // block is already lifted; without an originator the flag is left as it is.
        super.onPause();

        MyApplication app = (MyApplication) getApplication();

        //If it was blocking by smsUI, we own it and I must clear the flag.
        if( app.blockUI && app.originatorActivity != null ) {
            app.blockUI = false;
            app.originatorActivity.smsUIDone();
        }
    }
    
    @Override
    public void recreateUI() {
    	// Only the top spinner is wired here; the editor itself is built inside the listener each
    	// time the spinner reports a selection.
    	final MyApplication app = (MyApplication) getApplication();
    	
    	Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ha_settings_spinner_array, R.layout.main_menu_spinner_textview);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// Each selection throws away the previous editor and builds a new one, so no widget state
		// carries over from one slot to the next.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
			{
				editingHASettingsIndex = position;	//Such to indicates which rule i am editing

				// Captured by the listeners below, which read its fields later when their own
				// selections fire.
				Panel.HASettingsRule rule = app.currentSelectedPanel.haSettings[position]; //Load the existing rule
				
				LinearLayout linearLayout9 = (LinearLayout) findViewById(R.id.linearLayout9);
				LayoutInflater l = LayoutInflater.from(HASettingsMainActivity.this);
				
			    // Removing the old editor first keeps exactly one editor in linearLayout9; without
			    // it each selection would stack another copy under the last one.
			    if(changeableView != null)
			    	linearLayout9.removeView(changeableView);
				
				// Inflated without a parent and attached with addView, so the new editor is added
				// as the last child of linearLayout9.
				changeableView = l.inflate(R.layout.ha_settings_edit, null);
				linearLayout9.addView(changeableView);
				//===========================================================
				// Spinner 1 on Changeable View (Enable Rule)
				//===========================================================
				Spinner spinner = (Spinner) changeableView.findViewById(R.id.spinner0);
				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_enablerule_array, R.layout.spinner_textview);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					// Position 0 disables spinners 1 to 4 and all five checkboxes; any other
					// position enables them and ticks boxes from the stored bits. The enable
					// branch only sets boxes to checked and never clears one.
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
					{
						if (position == 0) //Not Enable
						{
							Spinner spinner_select;
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner1);
							spinner_select.setEnabled(false);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner2);
							spinner_select.setEnabled(false);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner3);
							spinner_select.setEnabled(false);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner4);
							spinner_select.setEnabled(false);
							
							CheckBox checkbox;
							checkbox = (CheckBox) changeableView.findViewById(R.id.checkBox1); checkbox.setEnabled(false);
							checkbox = (CheckBox) changeableView.findViewById(R.id.checkBox2); checkbox.setEnabled(false);
							checkbox = (CheckBox) changeableView.findViewById(R.id.checkBox3); checkbox.setEnabled(false);
							checkbox = (CheckBox) changeableView.findViewById(R.id.checkBox4); checkbox.setEnabled(false);
							checkbox = (CheckBox) changeableView.findViewById(R.id.checkBox5); checkbox.setEnabled(false);
						}
						else //Enable
						{
							Spinner spinner_select;
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner1);
							spinner_select.setEnabled(true);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner2);
							spinner_select.setEnabled(true);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner3);
							spinner_select.setEnabled(true);
							spinner_select = (Spinner) changeableView.findViewById(R.id.spinner4);
							spinner_select.setEnabled(true);
							
							CheckBox checkbox1 = (CheckBox) changeableView.findViewById(R.id.checkBox1); checkbox1.setEnabled(true);
							CheckBox checkbox2 = (CheckBox) changeableView.findViewById(R.id.checkBox2); checkbox2.setEnabled(true);
							CheckBox checkbox3 = (CheckBox) changeableView.findViewById(R.id.checkBox3); checkbox3.setEnabled(true);
							CheckBox checkbox4 = (CheckBox) changeableView.findViewById(R.id.checkBox4); checkbox4.setEnabled(true);
							CheckBox checkbox5 = (CheckBox) changeableView.findViewById(R.id.checkBox5); checkbox5.setEnabled(true);
							
							int param = Integer.valueOf(rule.param); //WARNING: integer.valueof will crash if input is empty 
							
		    				// rule.param is read as a decimal bit mask, e.g. "12" is 0x04|0x08,
		    				// which ticks checkBox3 and checkBox4.
		    				if ((param & 0x01) != 0) //Emergency
		    					checkbox1.setChecked(true);
		    				if ((param & 0x02) != 0) //Panic
		    					checkbox2.setChecked(true);
		    				if ((param & 0x04) != 0) //Water
		    					checkbox3.setChecked(true);
		    				if ((param & 0x08) != 0) //Fire
		    					checkbox4.setChecked(true);
		    				// The fifth bit, 0x10, maps to checkBox5.
		    				if ((param & 0x10) != 0)
		    					checkbox5.setChecked(true);
						}
					}

					public void onNothingSelected(AdapterView<?> adapterView) { }
				});
				
				// Action "0" means the rule is off; any other value (save stores the slot's
				// letter) selects Enable. The setSelection call is what triggers the enable
				// listener above.
				if( rule.action.equalsIgnoreCase("0") ) spinner.setSelection(0);
				else spinner.setSelection(1);
				//===========================================================
				// Spinner 2 on Changeable View (PSS Channel Selection)
				//===========================================================
		    	spinner = (Spinner) changeableView.findViewById(R.id.spinner1);
				// Create an ArrayAdapter using the string array and a default spinner layout
				String[] stringArray;
		    	// Slots 0 to 2 get a single choice "1", so save always stores "1" as their
		    	// channel; later slots get the full resource list.
		    	if (position <=2)
		    		stringArray = new String[]{"1"};
		    	else
		    		stringArray = getResources().getStringArray(R.array.ha_settings_spinner_psschannel_array);
		   
		    	// Built as ArrayAdapter<String> because save casts getSelectedItem() on this
		    	// spinner to String.
		    	ArrayAdapter<String> psschannel_adapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, stringArray);
				// Specify the layout to use when the list of choices appears
		    	psschannel_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
		    	spinner.setAdapter(psschannel_adapter);
		    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
					{
						
					}

					public void onNothingSelected(AdapterView<?> adapterView) { }
				});
		    	
		    	// For slots 3 and up, stored channels "1" to "4" select indexes 0 to 3; any other
		    	// value leaves the spinner on its first entry.
		    	if (position >=3)
		    	{
					if( rule.pssChannel.equalsIgnoreCase("1") ) spinner.setSelection(0);
					else if( rule.pssChannel.equalsIgnoreCase("2") ) spinner.setSelection(1);
					else if( rule.pssChannel.equalsIgnoreCase("3") ) spinner.setSelection(2);
					else if( rule.pssChannel.equalsIgnoreCase("4") ) spinner.setSelection(3);
		    	}
				
				//===========================================================
				// Spinner 3 on Changeable View (Switch Selection)
				//===========================================================
		    	spinner = (Spinner) changeableView.findViewById(R.id.spinner2);
				// Create an ArrayAdapter using the string array and a default spinner layout
		    	adapter = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_switch_array, R.layout.spinner_textview);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
		    	spinner.setAdapter(adapter);
		    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
					{
					}

					public void onNothingSelected(AdapterView<?> adapterView) { }
				});
		    	
				// Stored switchStatus "0" selects index 0 and anything else selects 1. Save writes
				// the index back as a string, so the stored values are "0" or "1".
				if( rule.switchStatus.equalsIgnoreCase("0") ) spinner.setSelection(0);
				else spinner.setSelection(1);
				
				//===========================================================
				// Spinner 4 on Changeable View (Duration Selection)
				//===========================================================
		    	spinner = (Spinner) changeableView.findViewById(R.id.spinner3);
				// Create an ArrayAdapter using the string array and a default spinner layout
		    	adapter = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_duration_array, R.layout.spinner_textview);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
		    	spinner.setAdapter(adapter);
		    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
					{
					}

					public void onNothingSelected(AdapterView<?> adapterView) { }
				});
				// The stored duration is looked up in the SMS-form array, and the matching
				// position is used as the display spinner's index. This means both arrays must
				// line up entry by entry; e.g. a duration equal to the third SMS entry selects
				// index 2.
				String[] duration_sms_array = getResources().getStringArray(R.array.ha_settings_spinner_duration_sms_array);
				int j= 0; for ( j=0; j< duration_sms_array.length; j++)
					if (duration_sms_array[j].equalsIgnoreCase(rule.duration)) break;
				spinner.setSelection(j);
				//===========================================================
				// Spinner 5 on Changeable View (Config Excluding Enable Rule)
				//===========================================================
				
				if (position == 3 || position == 4) //For High or Low Temp, need to set back the spinner
				{
					// Slots 3 and 4 relabel the last spinner as a temperature choice.
					TextView textView = (TextView) changeableView.findViewById(R.id.textView5);
					textView.setText(R.string.ha_settings_temperature);
					
			    	spinner = (Spinner) changeableView.findViewById(R.id.spinner4);
					stringArray = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
					// The temperature list drops its first entry, so a 5-entry resource yields 4
					// choices and every index shifts down by one.
					String[] stringArrayRefined = new String[stringArray.length-1];
					for (int k=0; k<stringArrayRefined.length; k++)
						stringArrayRefined[k] = stringArray[k+1]; //copy the array without its first entry
			    	ArrayAdapter<String> temp_adapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, stringArrayRefined);
					// Specify the layout to use when the list of choices appears
					temp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Apply the adapter to the spinner
			    	spinner.setAdapter(temp_adapter);
			    	// The helper's index refers to the full array, so 1 is subtracted to match the
			    	// shortened list. Save reverses this by adding 1 when it indexes
			    	// alarm_settings_temperature_array.
			    	spinner.setSelection( app.translateSmsStringToSpinnerIndex(MyApplication.TEMP_ITEM, stringArray, rule.param, "1")-1 );
				}
				
				else if (position == 5) //time 
				{
					// Slot 5 turns the last spinner into a time display whose only entry is the
					// chosen time.
					TextView textView = (TextView) changeableView.findViewById(R.id.textView5);
					textView.setText(R.string.ha_settings_current_time);
					
			    	spinner = (Spinner) changeableView.findViewById(R.id.spinner4);
			    	
			        // Replaces any listener left from an earlier build; selecting the single entry
			        // needs no action.
			        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
						{
						}
	
						public void onNothingSelected(AdapterView<?> adapterView) { }
					});
	
			        // Touches are intercepted so that a release opens a time picker instead of the
			        // spinner's list. Returning true consumes every event, so the spinner's own
			        // popup does not open.
			        spinner.setOnTouchListener(new View.OnTouchListener() {
			            public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) // button is released
							{
								int[] pos = new int[2];
								v.getLocationOnScreen(pos);
								 
								int left = pos[0];
								int top = pos[1];
								int width = v.getWidth();
								int height = v.getHeight();
								
								float x = event.getX();
								float y = event.getY();
								// Event coordinates are relative to the view, so a release outside
								// 0..width and 0..height is ignored and the picker is not opened.
								if( x<0 || x > width || y<0 || y>height )
									return true;

								// The picker opens at the device's current time, not at the stored
								// rule time.
								final Calendar c = Calendar.getInstance();
					            int hour = c.get(Calendar.HOUR_OF_DAY);
					            int minute = c.get(Calendar.MINUTE);
					            
								// Launch Time Picker Dialog
						        TimePickerDialog timepickerdialog = new TimePickerDialog(
						        		HASettingsMainActivity.this,
						                new TimePickerDialog.OnTimeSetListener() {
						                    // Hour and minute are zero-padded to two digits each,
						                    // e.g. 7 and 5 become "07:05", which is the fixed
						                    // layout save slices with substring.
						                    public void onTimeSet(TimePicker view, int hourOfDay,
						                            int minute) {
						                    	
						                    	String hourString = String.valueOf(hourOfDay);
						        	        	if( hourString.length() == 1 ) hourString = "0" + hourString;
						        	        	String minuteString = String.valueOf(minute);
						        	        	if( minuteString.length() == 1 ) minuteString = "0" + minuteString;
						                    
						        	        	String value = hourString + ":" + minuteString;
						        	        	
						        	        	// The picked time replaces the spinner's adapter
						        	        	// with a one-item list, so the spinner now shows it
						        	        	// and save reads it back as the selected item.
						        	        	Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);
						    			    	
						    			    	String[] stringarray = {value}; 
						    			    	ArrayAdapter<String> temp_adapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, stringarray );
						    					// Specify the layout to use when the list of choices appears
						    					temp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						    					// Apply the adapter to the spinner
						    			    	spinner4.setAdapter(temp_adapter);
						                    }
						                }, hour, minute, true);
						        // The dialog is created in 24-hour mode (the true argument), so
						        // hourOfDay arrives as 0 to 23.
						        timepickerdialog.show();	        
							} else if (event.getAction() == MotionEvent.ACTION_DOWN) {	
								// button is pressed 
							}
							// ACTION_DOWN and every other action are also consumed here.
							return true;
			            }
			        });

			    	
			    	
			    	// A stored param of exactly four characters is read as HHMM, e.g. "0930" shows
			    	// as "09:30"; any other length shows "09:00". editingHASettingsIndex was set
			    	// at the top of this listener, so this is the same rule as rule.
			    	String[] stringarray = new String[1];
			    	String rawParam = app.currentSelectedPanel.haSettings[editingHASettingsIndex].param;
			    	if (rawParam.length() == 4)
			    	stringarray[0] = rawParam.substring(0, 2) + ":" + rawParam.substring(2, 4);
			    	else
			    		stringarray[0] = "09:00";
			    	
			    	ArrayAdapter<String> temp_adapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, stringarray );
					temp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    	spinner.setAdapter(temp_adapter);
				}
				//Load checkbox for Exclusion Rules 
				else if (position == 6) //exclusion
				{
					// The exclusion slot hides RelativeLayout5 and shows RelativeLayout6 in its
					// place.
					RelativeLayout RelativeLayout5 = (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout5);
					RelativeLayout5.setVisibility(View.GONE);

					RelativeLayout RelativeLayout6 = (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout6);
					RelativeLayout6.setVisibility(View.VISIBLE); 
					// The stored bits are loaded here too, so a rule that is off keeps them on save.
					int param = Integer.valueOf(rule.param);
					((CheckBox) changeableView.findViewById(R.id.checkBox1)).setChecked((param & 0x01) != 0);
					((CheckBox) changeableView.findViewById(R.id.checkBox2)).setChecked((param & 0x02) != 0);
					((CheckBox) changeableView.findViewById(R.id.checkBox3)).setChecked((param & 0x04) != 0);
					((CheckBox) changeableView.findViewById(R.id.checkBox4)).setChecked((param & 0x08) != 0);
					((CheckBox) changeableView.findViewById(R.id.checkBox5)).setChecked((param & 0x10) != 0);
				}
				
				else
				{
					// Slots 0 to 2 hide RelativeLayout5 and load no parameter; save writes "0" as
					// their param.
					RelativeLayout RelativeLayout5 = (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout5);
					RelativeLayout5.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) { }
		});
    }
    
    /**
     * Builds the screen in order: theme, layout, then spinners, and finally the action bar.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {    	
		
		// The theme is set before super.onCreate and setContentView so the action bar and inflated
		// views use it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.ha_settings_main_activity);
        // Must follow setContentView, because recreateUI looks up spinner1 in the activity's
        // layout.
        recreateUI();
        
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(R.string.panel_activity_home_automation_settings);
	}

    /**
     * Puts the sync and save items from action_bar_save into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	getSupportMenuInflater().inflate(R.menu.action_bar_save, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both branches read the selected panel's SIM number, keyword and code.
		final MyApplication app = (MyApplication) getApplication();
		
		// An empty SIM number means neither branch sends anything.
		String phoneNo = app.currentSelectedPanel.sim;
		String msg = "";
		
		// Get a reference to the RelativeLayout element.
    	RelativeLayout RelativeLayout9 = (RelativeLayout) findViewById(R.id.RelativeLayout9);
		
		int itemId = item.getItemId();
		if (itemId == R.id.menu_sync) {
			// While another request is marked in app.simulateItem, a new sync is dropped. Setting
			// it to SIMULATE_SYNC_HA before syncPanel marks this screen's request.
			if (app.simulateItem != MyApplication.SIMULATE_SYNC_NOTHING) return true;
			// The query has the form "<keyword> <code> HAR?:".
			msg = app.currentSelectedPanel.keyword + " "
				+ app.currentSelectedPanel.code + " "
				+ "HAR?:";
			// simulateItem is only set when a message is actually sent, so a sync with no SIM
			// number leaves it free for a later try.
			if( phoneNo.length() > 0 && msg.length() > 0 )
			{
				app.simulateItem = MyApplication.SIMULATE_SYNC_HA;
				syncPanel(RelativeLayout9, phoneNo, msg);
			}
			return true;
		} else if (itemId == R.id.action_bar_save) {
			// Get a reference to the RelativeLayout element.
			RelativeLayout RelativeLayout_changeable = (RelativeLayout) findViewById(R.id.RelativeLayout_changeable);
			
			// Each slot has a fixed entry letter: 0 is "A", 1 "H", 2 "D", 3 "G", 4 "L", 5 "T", 6
			// "E". An index outside 0 to 6 leaves it empty.
			String entry = "";
			if (editingHASettingsIndex == 0) entry = "A";
			else if (editingHASettingsIndex == 1) entry = "H";
			else if (editingHASettingsIndex == 2) entry = "D";
			else if (editingHASettingsIndex == 3) entry = "G";
			else if (editingHASettingsIndex == 4) entry = "L";
			else if (editingHASettingsIndex == 5) entry = "T";
			else if (editingHASettingsIndex == 6) entry = "E";

			Spinner spinner0_select = (Spinner) RelativeLayout_changeable.findViewById(R.id.spinner0);
			int spinner0_index = spinner0_select.getSelectedItemPosition(); 
			// This reverses the load: Not enable stores "0" and Enable stores the slot letter,
			// which the loader reads as enabled because it is not "0".
			if( spinner0_index == 0 ) //Not enable
				app.currentSelectedPanel.haSettings[editingHASettingsIndex].action = "0";
			else if( spinner0_index == 1 ) //Enable
				app.currentSelectedPanel.haSettings[editingHASettingsIndex].action = entry;
			
			Spinner pssChannel_select = (Spinner) RelativeLayout_changeable.findViewById(R.id.spinner1);
			// The displayed string is stored as it is, e.g. "1" for slots 0 to 2.
			String pssChannel_select_From_Ui = (String) pssChannel_select.getSelectedItem();
			app.currentSelectedPanel.haSettings[editingHASettingsIndex].pssChannel = pssChannel_select_From_Ui;

			Spinner switch_select = (Spinner) RelativeLayout_changeable.findViewById(R.id.spinner2);
			int switch_select_index = switch_select.getSelectedItemPosition();  
			// The switch position is stored as its index, "0" or "1", matching the loader's test.
			app.currentSelectedPanel.haSettings[editingHASettingsIndex].switchStatus = String.valueOf(switch_select_index);
			
			Spinner duration_select = (Spinner) RelativeLayout_changeable.findViewById(R.id.spinner3);
			int duration_select_index = duration_select.getSelectedItemPosition();	
	    	String[] duration_sms_array = getResources().getStringArray(R.array.ha_settings_spinner_duration_sms_array);
	    	// The display index maps back into the SMS-form array, the reverse of the lookup done
	    	// on load.
	    	app.currentSelectedPanel.haSettings[editingHASettingsIndex].duration = duration_sms_array[duration_select_index];

			// Each slot writes its own form of param: a temperature, an HHMM time, a bit mask, or
			// "0" for slots 0 to 2.
			if (editingHASettingsIndex == 3 || editingHASettingsIndex == 4)//temperature
	    	{
	    		int temperature_select_index = ((Spinner) RelativeLayout_changeable.findViewById(R.id.spinner4)).getSelectedItemPosition();	
		    	String[] temperature_sms_array = getResources().getStringArray(R.array.alarm_settings_temperature_array);
		    	// Adding 1 undoes the shift from dropping the list's first entry, e.g. spinner
		    	// index 0 stores array element 1.
		    	app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = temperature_sms_array[temperature_select_index+1];
	    	}
			else if (editingHASettingsIndex == 5)//current time, spinner
	    	{
				Spinner spinner4 = (Spinner) RelativeLayout_changeable.findViewById(R.id.spinner4);
			    String value = (String) spinner4.getSelectedItem();
			    // Removes the colon from "HH:MM", e.g. "07:05" becomes "0705", the four-character
			    // form the loader expects.
			    value = value.substring(0, 2) + value.substring(3, 5);
			    app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = value;
	    	}
			else if (editingHASettingsIndex == 6)//exclusion events, checkboxes
	    	{
				CheckBox checkbox0 = (CheckBox) changeableView.findViewById(R.id.checkBox1);
				CheckBox checkbox1 = (CheckBox) changeableView.findViewById(R.id.checkBox2);
				CheckBox checkbox2 = (CheckBox) changeableView.findViewById(R.id.checkBox3);
				CheckBox checkbox3 = (CheckBox) changeableView.findViewById(R.id.checkBox4);
				CheckBox checkbox4 = (CheckBox) changeableView.findViewById(R.id.checkBox5);

				// Each checked box adds its bit to the mask, e.g. boxes 1 and 4 give 0x01|0x08 =
				// 9, stored as "9".
				int entry_Int = 0;
				if (checkbox0.isChecked()) entry_Int |= 0x01;
				if (checkbox1.isChecked()) entry_Int |= 0x02;
				if (checkbox2.isChecked()) entry_Int |= 0x04;
				if (checkbox3.isChecked()) entry_Int |= 0x08;
				if (checkbox4.isChecked()) entry_Int |= 0x10;
				
			    app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = String.valueOf(entry_Int);
	    	}
			else
				app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = "0";

			// The command is "<keyword> <code>
			// HARN:<slot+1>,<action>,<param>,P,<channel>,<switch>,<duration>". For example, slot 5
			// enabled at 07:05 gives "HARN:6,T,0705,P,...".
			msg = app.currentSelectedPanel.keyword + " "
				+ app.currentSelectedPanel.code + " "
				+ "HARN:" + String.valueOf(editingHASettingsIndex+1) + "," + app.currentSelectedPanel.haSettings[editingHASettingsIndex].action + "," + app.currentSelectedPanel.haSettings[editingHASettingsIndex].param
				+ ",P," + app.currentSelectedPanel.haSettings[editingHASettingsIndex].pssChannel + "," + app.currentSelectedPanel.haSettings[editingHASettingsIndex].switchStatus + "," + app.currentSelectedPanel.haSettings[editingHASettingsIndex].duration ;
	        
			if( phoneNo.length() > 0 && msg.length() > 0 )
			{
				// Unlike sync, sending does not set app.simulateItem.
				sendSMS_Command(RelativeLayout9, phoneNo, msg);
			}
			return true;
		} else {
			// Items other than sync and save go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
