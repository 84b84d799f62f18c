/*
 * Shows a nine-row list of alarm settings for the application's currently selected panel, each row
 * a caption and a spinner. The inner adapter turns each stored SMS value into a spinner index with
 * translateSmsStringToSpinnerIndex and keeps the user's choices. Save turns those choices back
 * with translateSpinnerIndexToSmsString, writes them into the panel's alarmSettings and sends one
 * combined CFGA/HATA command. Two sync actions send a CFG?: or HAT?: query instead and mark it as
 * pending in simulateItem. The panel, its settings and these flags are shared through
 * MyApplication.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class AlarmSettingsMainListActivity extends SMS_Activity{
	
	/**
	 * Holds the two temperature choices in fields, so each temperature row can check its choice
	 * against the other row's current choice. Every row's last choice is kept too, -1 while the
	 * row has not been shown, so a recycled row shows it again and save reads it.
	 */
	private class MyListAdapter extends ArrayAdapter<String> 
	{
		/**
		 * Last accepted index of the high temperature row, first read from the stored high
		 * temperature and its enabled flag. The low row's listener checks its picks against this
		 * value.
		 */
		private int highTempSpinnerIndex = 0;
		private int lowTempSpinnerIndex = 0;
		/**
		 * One entry for each row position from 0 to 8, read by save. A negative entry means no
		 * choice has been recorded for that row.
		 */
		private int[] chosenSpinnerIndex = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
		
		/**
		 * Only the two temperature indexes are read here; the other rows translate their stored
		 * values each time getView runs. app.currentSelectedPanel must be set before the adapter
		 * is built.
		 */
		public MyListAdapter(Context context, int textViewResourceId,String[] objects) 
		{
			super(context, textViewResourceId, objects);
	    	MyApplication app = (MyApplication)getApplication();
	    	highTempSpinnerIndex = app.translateSmsStringToSpinnerIndex(MyApplication.HIGH_TEMP_ALARM_ITEM, getContext().getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array), app.currentSelectedPanel.alarmSettings.highTempAlarm, app.currentSelectedPanel.alarmSettings.highTempAlarmEnabled);
	    	lowTempSpinnerIndex = app.translateSmsStringToSpinnerIndex(MyApplication.LOW_TEMP_ALARM_ITEM, getContext().getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array), app.currentSelectedPanel.alarmSettings.lowTempAlarm, app.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled);
		}
		
	    /**
	     * Builds or reuses the row for posInList. The caption comes from the same array that sizes
	     * the list. The spinner gets the value array for that position, a starting selection and a
	     * new listener that records the choice.
	     */
	    public View getView(final int posInList, View convertView, ViewGroup parent) 
	    {
	    	final Spinner spinner;
	    	ArrayAdapter<CharSequence> adapter = null;
	    	MyApplication app = (MyApplication)getApplication();
	    	int selectedIndex = -1;
	    	
	    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	final View rowView;
	    	// A recycled row can come from another position, so its adapter, selection and
	    	// listener are always reset below, the selection to the row's last choice. The old
	    	// listener is removed first, so it can't record this row's selection as its own.
	    	if (convertView == null)
	    		rowView = inflater.inflate(R.layout.alarm_settings_main_list_row, parent, false);
	    	else 
	    		rowView = convertView;
	    	String[] alarm_settings_spinner_list_caption_strings = getContext().getResources().getStringArray(R.array.alarm_settings_spinner_array);
	    	TextView textViewTitle = (TextView) rowView.findViewById(R.id.list_row_textView1);
	    	textViewTitle.setText(alarm_settings_spinner_list_caption_strings[posInList]);
	    	
	    	spinner = (Spinner) rowView.findViewById(R.id.spinner1);
	    	spinner.setOnItemSelectedListener(null);
			
	    	// Each position from 0 to 8 gets one value array. Rows 1, 3 and 5 share the volume
	    	// array, and rows 7 and 8 share the temperature array.
	    	if (posInList == 0 || posInList == 2) // 1. Exit delay timer; 2. Entry delay timer
	    	{
	    		adapter = ArrayAdapter.createFromResource(
	    				getContext(), R.array.alarm_settings_delay_timer_spinner_array, R.layout.spinner_textview);    		
	    	}
	    	else if (posInList == 1 || posInList == 3 || posInList == 5) // 1. Exit delay volume; 2. Entry delay volume; 3. Door Chime Volume
	    	{
	    		adapter = ArrayAdapter.createFromResource(
	    				getContext(), R.array.alarm_settings_delay_volume_spinner_array, R.layout.spinner_textview);    		
	    	}
	    	else if (posInList == 4)
	    	{
	    		adapter = ArrayAdapter.createFromResource(
	    				getContext(), R.array.alarm_settings_alarm_length_spinner_array, R.layout.spinner_textview);
	    	}
	    	else if (posInList == 6)
	    	{
	    		adapter = ArrayAdapter.createFromResource(
	    				getContext(), R.array.alarm_settings_jamming_spinner_array, R.layout.spinner_textview);
	    	}
	    	else if (posInList == 7 || posInList == 8) // 1. High temperature alarm; 2. Low temperature alarm
	    	{
	    		adapter = ArrayAdapter.createFromResource(
	    				getContext(), R.array.alarm_settings_temperature_spinner_array, R.layout.spinner_textview);
	    	}
			
	    	//Default drop down list
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
			// The item passed to translateSmsStringToSpinnerIndex has the row position as its
			// value, so each row converts the value with its own rules.
			if (posInList == 0) // Exit delay timer
			{
	    		// The stored value is only the starting selection; a choice already recorded for
	    		// this row replaces it further down. The last argument is null because only the
	    		// temperature rows pass an enabled flag.
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.EXIT_DELAY_TIMER_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array), app.currentSelectedPanel.alarmSettings.exitDelayTimer, null);	    		
	    		spinner.setSelection(selectedIndex);
			} 
			else if (posInList == 1) // Exit delay volume
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.EXIT_DELAY_VOLUME_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), app.currentSelectedPanel.alarmSettings.exitDelayVolume, null);	    		
	    		spinner.setSelection(selectedIndex);			
			}
			else if (posInList == 2) // Entry delay timer
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.ENTRY_DELAY_TIMER_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array), app.currentSelectedPanel.alarmSettings.entryDelayTimer, null);	    		
	    		spinner.setSelection(selectedIndex);	
			}
			else if (posInList == 3) // Entry delay volume
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.ENTRY_DELAY_VOLUME_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), app.currentSelectedPanel.alarmSettings.entryDelayVolume, null);	    		
	    		spinner.setSelection(selectedIndex);	
			}
			else if (posInList == 4) // Alarm length
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.ALARM_LENGTH_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_alarm_length_spinner_array), app.currentSelectedPanel.alarmSettings.alarmLength, null);	    		
	    		spinner.setSelection(selectedIndex);	
			}
			else if (posInList == 5) // Door chime volume
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.DOOR_CHIME_VOLUME_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), app.currentSelectedPanel.alarmSettings.doorChimeVolume, null);	    		
	    		spinner.setSelection(selectedIndex);	
			}
			else if (posInList == 6) // Jamming function
			{
	    		selectedIndex = app.translateSmsStringToSpinnerIndex(MyApplication.JAMMING_FUNCTION_ITEM,  getContext().getResources().getStringArray(R.array.alarm_settings_jamming_spinner_array), app.currentSelectedPanel.alarmSettings.jammingFunction, null);	    		
	    		spinner.setSelection(selectedIndex);	
			}
			else if (posInList == 7) // High temperature alarm
			{				
				// Temperature rows start from the adapter's fields rather than a new translation,
				// so the index shown is the same one the listener checks against.
				spinner.setSelection(highTempSpinnerIndex);
			}
			else if (posInList == 8) // Low temperature alarm
			{				
				spinner.setSelection(lowTempSpinnerIndex);
			}
			// Applied after the stored-value selection so that it overrides it.
			if (chosenSpinnerIndex[posInList] >= 0)
				spinner.setSelection(chosenSpinnerIndex[posInList]);
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    	{
				public void onItemSelected(final AdapterView<?> adapterView, View view,
						final int selectedPosition, long id) 
				{
					int secondPositionInTempSpinner = -1;
					
					// Unless either index is 0, the high index must be at least four spinner steps
					// below the low index. Example: with low index 9, high picks up to 5 are
					// accepted (9 - 4 = 5). Picking 6 shows the warning toast and moves the
					// spinner back to the last accepted high index.
					if(posInList == 7) // High temperature alarm
			    	{
						secondPositionInTempSpinner = lowTempSpinnerIndex;
						
			    		if (secondPositionInTempSpinner == 0 || selectedPosition == 0)
			    		{
			    			highTempSpinnerIndex = selectedPosition;
			    		}
			    		else if (secondPositionInTempSpinner - 4 >= selectedPosition)
			    		{
			    			highTempSpinnerIndex = selectedPosition;
			    		}
			    		else
			    		{
			    			Toast.makeText(getBaseContext(), R.string.toast_temp_warning, Toast.LENGTH_SHORT).show();
			    			spinner.setSelection(highTempSpinnerIndex);
			    		}
			    	}
					else if(posInList == 8) // Low temperature alarm
			    	{
						// This mirrors the high row: the low pick must be at least four steps
						// above the high index. Example: with high index 3, low picks from 7
						// upward are accepted, and any pick from 1 to 6 is refused.
						secondPositionInTempSpinner = highTempSpinnerIndex;
						
			    		if (secondPositionInTempSpinner == 0 || selectedPosition == 0)
			    		{
			    			lowTempSpinnerIndex = selectedPosition;
			    		}
			    		else if (secondPositionInTempSpinner + 4 <= selectedPosition)
			    		{
			    			lowTempSpinnerIndex = selectedPosition;
			    		}
			    		else
			    		{
			    			Toast.makeText(getBaseContext(), R.string.toast_temp_warning, Toast.LENGTH_SHORT).show();
			    			spinner.setSelection(lowTempSpinnerIndex);
			    		}
			    	}
					// Whatever position the spinner reports at this point becomes the row's choice
					// that save sends.
					chosenSpinnerIndex[posInList] = spinner.getSelectedItemPosition();
				}
				
				public void onNothingSelected(AdapterView<?> adapterView) {
					
				}	    		
	    	});
	    	return rowView;
	    }
	}
	
	/**
	 * When this screen pauses while blockUI is set and an originator activity exists, the flag is
	 * cleared and that activity's smsUIDone is called.
	 */
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    MyApplication app;
	    app = (MyApplication)getApplication();
	    
	    if (app.blockUI && app.originatorActivity != null)
	    {
	        app.blockUI = false;
	        app.originatorActivity.smsUIDone();
	    }
	}	
	
	/**
	 * Replaces the list's adapter with a new one. All recorded choices are dropped, and both
	 * temperature indexes are read again from the stored settings.
	 */
	@Override
	public void recreateUI() 
	{
    	ListView lv = (ListView) findViewById(R.id.listView1);
        String[] alarm_settings_spinner_array = getResources().getStringArray(R.array.alarm_settings_spinner_array);
        MyListAdapter adapter = new MyListAdapter(this, R.id.list_row_textView1, alarm_settings_spinner_array);
        lv.setAdapter(adapter);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate and setContentView so that the views are created
		// with it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_settings_main_list);
		
        recreateUI();
    	
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setTitle(R.string.panel_activity_alarm_settings);
	}

    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getSupportMenuInflater().inflate(R.menu.alarm_settings_menu, menu);
        return true;
    }    

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	MyApplication app = (MyApplication)getApplication();
    	RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
   	
		int id = item.getItemId();
		if (id == R.id.menu_sync_cfg)
		{
	    	// Any other simulateItem means a request is already waiting, so a second one is
	    	// ignored.
	    	if(app.simulateItem!=MyApplication.SIMULATE_SYNC_NOTHING)
	    		return true;

	    	// The query is the panel's keyword, its code and CFG?:, separated by single spaces.
	    	// SmsReceiver accepts a reply to it only if the reply holds "Confirmed", the same
	    	// keyword and code, and CFG?:.
	    	String phoneNo = app.currentSelectedPanel.sim;
	    	String message1;
	    	message1 = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "CFG?:"; 
	    	// simulateItem is set only when the panel has a SIM number, so an empty number leaves
	    	// no request marked as pending.
	    	if (phoneNo.length() > 0 && message1.length() > 0)
	    	{
	    		app.simulateItem = MyApplication.SIMULATE_SYNC_ALARM_SETTINGS;
	    		syncPanel(rlayout, phoneNo, message1);
	        }
	    	return true;
		}
		else if(id == R.id.menu_sync_hta)
		{
	    	if(app.simulateItem!=MyApplication.SIMULATE_SYNC_NOTHING)
	    		return true;

	    	String phoneNo = app.currentSelectedPanel.sim;
	    	String message3;
	    	// Same steps as the CFG?: query, but it asks with HAT?: and marks the
	    	// temperature-alarm request.
	    	message3 = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "HAT?:"; 
	    	if (phoneNo.length() > 0 && message3.length() > 0)
	    	{
	    		app.simulateItem = MyApplication.SIMULATE_SYNC_ALARM_SETTINGS_TEMP_ALARM;
	    		syncPanel(rlayout, phoneNo, message3);
	        }
	    	return true;
		}		
		else if(id == R.id.action_bar_save)
    	{
			RelativeLayout listViewlayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
			ListView lv = (ListView) listViewlayout.findViewById(R.id.listView1);    	
			
			// Row i's last choice is converted with the same array and settings field that
			// getView used for that row. A row never shown keeps its stored setting.
			MyListAdapter adapter = (MyListAdapter) lv.getAdapter();
			// lv.getCount() follows the caption array, so i indexes chosenSpinnerIndex by the same
			// row positions that getView used.
			for(int i=0; i < lv.getCount(); i++)
    		{
    			int arrayIndex;
    			String smsString;
				
				arrayIndex = adapter.chosenSpinnerIndex[i];
				if (arrayIndex < 0)
					continue;

				if (i == 0)
				{
					String[] alarmSettingsDelayTimerSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.EXIT_DELAY_TIMER_ITEM, alarmSettingsDelayTimerSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.exitDelayTimer = smsString;
				}
				else if (i == 1)
				{
					String[] alarmSettingsDelayVolumeSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.EXIT_DELAY_VOLUME_ITEM, alarmSettingsDelayVolumeSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.exitDelayVolume = smsString;
				}
				else if (i == 2)
				{
					String[] alarmSettingsDelayTimerSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.ENTRY_DELAY_TIMER_ITEM, alarmSettingsDelayTimerSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.entryDelayTimer = smsString;
				}
				else if (i == 3)
				{
					String[] alarmSettingsDelayVolumeSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.ENTRY_DELAY_VOLUME_ITEM, alarmSettingsDelayVolumeSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.entryDelayVolume = smsString;
				}
				else if (i == 4)
				{
					String[] alarmSettingsAlarmLengthSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_alarm_length_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.ALARM_LENGTH_ITEM, alarmSettingsAlarmLengthSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.alarmLength = smsString;
				}
				else if (i == 5)
				{
					String[] alarmSettingsDelayVolumeSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.DOOR_CHIME_VOLUME_ITEM, alarmSettingsDelayVolumeSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.doorChimeVolume = smsString;
				}
				else if (i == 6)
				{
					String[] alarmSettingsJammingSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_jamming_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.JAMMING_FUNCTION_ITEM, alarmSettingsJammingSpinnerStrings, arrayIndex);
					app.currentSelectedPanel.alarmSettings.jammingFunction = smsString;
				}
				else if (i == 7)
				{
					String[] alarmSettingsTemperatureSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.HIGH_TEMP_ALARM_ITEM, alarmSettingsTemperatureSpinnerStrings, arrayIndex);
					// A translation of "0" only clears the enabled flag and keeps the old
					// temperature, so the HATA part still carries that temperature with flag 0.
					// Any other value sets the flag to 1 and stores the value.
					if (smsString.equalsIgnoreCase("0"))
					{
						app.currentSelectedPanel.alarmSettings.highTempAlarmEnabled = "0";
					}
					else
					{
						app.currentSelectedPanel.alarmSettings.highTempAlarmEnabled = "1";
						app.currentSelectedPanel.alarmSettings.highTempAlarm = smsString;
					}
				}
				else if (i == 8)
				{
					String[] alarmSettingsTemperatureSpinnerStrings = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
					smsString = app.translateSpinnerIndexToSmsString(MyApplication.LOW_TEMP_ALARM_ITEM, alarmSettingsTemperatureSpinnerStrings, arrayIndex);
					// The low temperature and its enabled flag follow the same rule as the high
					// row.
					if (smsString.equalsIgnoreCase("0"))
					{
						app.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled = "0";
					}
					else
					{
						app.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled = "1";
						app.currentSelectedPanel.alarmSettings.lowTempAlarm = smsString;
					}
				}
    		}
			// The settings above are already written into the shared panel object, whether or not
			// a message is sent.
			String phoneNo = app.currentSelectedPanel.sim;
	    	String message2;	    		    	    	
	    	
	    	// The command carries every setting, not only the changed ones. After the keyword and
	    	// code come CFGA: and seven comma-separated values in row order 0 to 6, then ;HATA:
	    	// with high enabled, high temperature, low enabled and low temperature.
	    	message2 =  app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "CFGA:" + 
	    			app.currentSelectedPanel.alarmSettings.exitDelayTimer + "," + app.currentSelectedPanel.alarmSettings.exitDelayVolume + "," + 
	    			app.currentSelectedPanel.alarmSettings.entryDelayTimer + "," + app.currentSelectedPanel.alarmSettings.entryDelayVolume + "," +
	    			app.currentSelectedPanel.alarmSettings.alarmLength + "," + app.currentSelectedPanel.alarmSettings.doorChimeVolume + "," +
	    			app.currentSelectedPanel.alarmSettings.jammingFunction + ";" + "HATA:" +
	    			app.currentSelectedPanel.alarmSettings.highTempAlarmEnabled + "," + app.currentSelectedPanel.alarmSettings.highTempAlarm + "," +
	    			app.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled + "," + app.currentSelectedPanel.alarmSettings.lowTempAlarm;


	    	// The command is sent only when the panel has a SIM number. Unlike the sync actions,
	    	// save neither checks nor sets simulateItem.
	    	if (phoneNo.length() > 0 && message2.length() > 0)
	    	{
	    		sendSMS_Command(listViewlayout, phoneNo, message2);
	        }

    		return true;
    	
    	}
		// Items not handled here go to the superclass.
		return super.onOptionsItemSelected(item);
    }
}
