/*
 * Keeps the app-wide list of alarm panels, loaded from a file at startup and saved back after each
 * completed command or sync. It sends SMS commands to a panel and holds the UI blocked until one
 * outcome arrives: a sent result, a timeout, or a sync reply. Sync replies are parsed by their
 * prefix into the fields of currentSelectedPanel. Callers share blockUI, blockUI_Timeout,
 * simulateItem, originatorActivity and currentSelectedPanel with the callbacks, and nothing here
 * sets blockUI to true. In simulation mode each delivered command triggers a canned reply five
 * seconds later, and the spinner helpers map panel values to spinner positions and back.
 */
package com.garlenex.vestaezhome.lib;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MyApplication extends Application {

	public int edit_panel_sel;
	/**
	 * Set by sendSMS. Each path that ends a block calls smsUIDone on it, and receiveSyncMessage
	 * also calls recreateUI and setProgressWheelText on it. It is null until the first send.
	 */
	public SMS_Activity originatorActivity; 
	/**
	 * Delay in milliseconds before timerRun checks for a missing outcome. The sent receiver ends
	 * the block on success only when this equals SEND_SMS_COMMAND_TIMEOUT. With SYNC_PANEL_TIMEOUT
	 * the block lasts until the reply or the 60 s watchdog.
	 */
	public int blockUI_Timeout = SEND_SMS_COMMAND_TIMEOUT;
	public static final int SEND_SMS_COMMAND_TIMEOUT = 15000;
	public static final int SYNC_PANEL_TIMEOUT = 60000;
	
	public int customer_sel;
    
	public static final int BALTER = 1;
	public static final int BLAUPUNKT = 2;
	public static final int EL_MATIC = 3;
	public static final int CLIMAX = 4;
	public static final int HOUSEGUARDPRO = 5;
	public static final int AMG_ARIS = 6;
	
	
	/**
	 * Item codes passed as the item argument of the two translate methods; the code chooses which
	 * mapping rule applies.
	 */
	public static final int  EXIT_DELAY_TIMER_ITEM = 0;
	public static final int  EXIT_DELAY_VOLUME_ITEM = 1;
	public static final int  ENTRY_DELAY_TIMER_ITEM = 2;
	public static final int  ENTRY_DELAY_VOLUME_ITEM = 3;
	public static final int  ALARM_LENGTH_ITEM = 4;
	public static final int  DOOR_CHIME_VOLUME_ITEM = 5;
	public static final int  JAMMING_FUNCTION_ITEM = 6;
	public static final int  HIGH_TEMP_ALARM_ITEM = 7;
	public static final int  LOW_TEMP_ALARM_ITEM = 8;
	
	/**
	 * Only translateSmsStringToSpinnerIndex handles this item; translateSpinnerIndexToSmsString
	 * returns "" for it.
	 */
	public static final int  TEMP_ITEM = 9;

	/**
	 * When true, delivery reports trigger canned replies, and reporting part 1 chains to part 2 in
	 * receiveSyncMessage.
	 */
	boolean simulate = false;
	/**
	 * Names the sync request now outstanding. receiveSyncMessage uses it to accept only the
	 * matching reply prefix, whether or not simulation is on. The sent receiver checks it for the
	 * device-delete case.
	 */
	public int simulateItem = SIMULATE_SYNC_NOTHING;
	public static final int  SIMULATE_SYNC_NOTHING = 0;
	public static final int  SIMULATE_SYNC_MODE = 1;
	public static final int  SIMULATE_SYNC_ALARM_SETTINGS = 2;
	public static final int  SIMULATE_SYNC_ALARM_SETTINGS_TEMP_ALARM = 3;
	public static final int  SIMULATE_SYNC_PIN = 4;
	public static final int  SIMULATE_SYNC_REPORTING_1 = 5;
	public static final int  SIMULATE_SYNC_REPORTING_2 = 6;
	public static final int  SIMULATE_SYNC_DEVICE_1 = 7;
	public static final int  SIMULATE_SYNC_DEVICE_2 = 8;
	public static final int  SIMULATE_SYNC_DEVICE_3 = 9;
	public static final int  SIMULATE_SYNC_DEVICE_4 = 10;
	public static final int  SIMULATE_SYNC_DEVICE_5 = 11;
	public static final int  SIMULATE_SYNC_DEVICE_6 = 12;
	public static final int  SIMULATE_SYNC_DEVICE_DELETE = 13;
	public static final int  SIMULATE_SYNC_HA = 14;
	
	/**
	 * Lowered once per reporting entry that receiveSyncMessage accepts. For example, part 1 with
	 * three entries takes it from 6 to 3, which is still nonzero, so simulation goes on to part 2.
	 */
	public int syncNumberOfReportingsLeft = 6;

	
	/**
	 * Intent actions shared by the PendingIntents in sendSMS and the receivers registered in
	 * onCreate, which filter on them.
	 */
	public final String SENT = "SMS_SENT";
    public final String DELIVERED = "SMS_DELIVERED";
    public final String RECEIVED = "SMS_RECEIVED";

    /**
     * File name under which LocalPersistence stores the whole panels list.
     */
    public static String OBJECT_FILE_PANELS = "VestaEZHomePref.Panels";
    
    
    long toastTime = 0;
    
    /**
     * Created with no Looper, so it posts to the thread that builds the Application; timerRun and
     * timerSimulateRun run there.
     */
    public Handler mHandlerTime = new Handler(); 
    
    /**
     * Replaced with an empty list in onCreate when nothing could be read, so it is non-null
     * afterwards.
     */
    public ArrayList<Panel> panels = null; 
    /**
     * Target of every reply parsed in receiveSyncMessage and the number timerSimulateRun replies
     * from; it must be set before a sync starts.
     */
    public Panel currentSelectedPanel = null;
    
    /**
     * True while a command waits for its outcome. Each path that ends the wait clears it before
     * calling smsUIDone, so a later callback finds it false and leaves the UI alone.
     */
    public boolean blockUI = false;
    
    
    public void onCreate() {
    	
    	// The unchecked cast relies on the file holding only what writeObjectToFile stored, which
    	// is this same list; a null result is handled on the next line.
    	panels = (ArrayList<Panel>) LocalPersistence.readObjectFromFile(this, OBJECT_FILE_PANELS);
		if (panels == null) panels = new ArrayList <Panel>();
		
		// Each restored panel gets init() before any screen uses it.
		Iterator <Panel> i = panels.iterator();
		while (i.hasNext()) {			
			Panel p = i.next();
			p.init();
		}
		
    		//---when the SMS has been sent---
    	registerReceiver(new BroadcastReceiver(){
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// For the sentPI broadcast the platform puts the send outcome in the result code;
    			// codes not listed fall through without ending the block.
    			switch (getResultCode()){
    			case Activity.RESULT_OK:
    				// Only a plain command, not a sync, ends on the sent result. For example, with
    				// blockUI_Timeout at 60000 this is skipped and the block waits for
    				// receiveSyncMessage.
    				if (blockUI && blockUI_Timeout == SEND_SMS_COMMAND_TIMEOUT) {
    					boolean recreateUI = false;
    					SMS_Activity act = null;
    					// After a device delete the originator is kept so its UI can be rebuilt
    					// once the changed panel list has been saved.
    					if (simulateItem == SIMULATE_SYNC_DEVICE_DELETE) {
    						recreateUI = true;
    						act = originatorActivity;
    					}

    					// The block is cleared before smsUIDone, so the pending timerRun finds it
    					// false and shows no failure toast.
    					blockUI = false; 
    					originatorActivity.smsUIDone();

    					LocalPersistence.writeObjectToFile(MyApplication.this, panels, OBJECT_FILE_PANELS);
    					if (recreateUI && act != null)
    						act.recreateUI();
    					
    				}
    				break;
    			// The toast shows on every failure, but the block is ended only if one is active.
    			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
    				Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
    				if (blockUI) {
    					blockUI = false;
    					originatorActivity.smsUIDone();
    				}
    				break;
    			case SmsManager.RESULT_ERROR_NO_SERVICE:
    				Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
    				if (blockUI) {
    					blockUI = false;
    					originatorActivity.smsUIDone();
    				}
    				break;
    			case SmsManager.RESULT_ERROR_NULL_PDU:
    				Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
    				if (blockUI) {
    					blockUI = false;
    					originatorActivity.smsUIDone();
    				}
    				break;
    			case SmsManager.RESULT_ERROR_RADIO_OFF:
    				Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
    				if (blockUI) {
    					blockUI = false;
    					originatorActivity.smsUIDone();
    				}
    				break;
    			}
    		}
    	}, new IntentFilter(SENT));
    	//---when the SMS has been delivered---
    	
    	
    	
    	registerReceiver(new BroadcastReceiver(){
    		@Override 
    		public void onReceive(Context context, Intent intent) {
    			switch (getResultCode())
    			{
    			case Activity.RESULT_OK:
    				// In simulation, a delivered request with an outstanding item gets its canned
    				// reply 5000 ms later.
    				if (simulate) {
    					if (simulateItem != SIMULATE_SYNC_NOTHING)
    						mHandlerTime.postDelayed(timerSimulateRun, 5000);
    				}
    				break;
    			}
    		}
    		}, new IntentFilter(DELIVERED));
    	
    	
    }
    
    /**
     * Records the originator, sends the text with sent and delivered notices, and starts the
     * watchdog. It does not set blockUI itself.
     */
    public void sendSMS(SMS_Activity originator, String phoneNumber, String message) {
    	originatorActivity = originator;
    	
        // Both PendingIntents use request code 0, but they differ by action, so each resolves to
        // its own broadcast.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);
        
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);  
        
        // The watchdog is posted on every send; if the block has already ended when it runs, it
        // does nothing.
        mHandlerTime.postDelayed(timerRun, blockUI_Timeout);
    }
    
    /**
     * Ends a block still open after blockUI_Timeout, with the sms_fail toast.
     */
    public final Runnable timerRun = new Runnable() { 
		public void run() {	
	    	if (blockUI) {
    			Toast.makeText(getBaseContext(), R.string.sms_fail, Toast.LENGTH_LONG).show();
    			blockUI = false;
    			originatorActivity.smsUIDone();
	    	}
		}
		};

	// Simulates the panel's reply to the current sync request
	public final Runnable timerSimulateRun = new Runnable() { 
		public void run() {	
			String phoneNo = currentSelectedPanel.sim;
			String message;
	        // Each sync item maps to one fixed reply text. SIMULATE_SYNC_NOTHING and any other
	        // value return without sending.
	        if (simulateItem == SIMULATE_SYNC_MODE) 
	        	message = "MOD?:A";
	        else if (simulateItem == SIMULATE_SYNC_ALARM_SETTINGS) 
	        	message = "CFG?:60,2,60,2,14,2,1";
	        else if (simulateItem == SIMULATE_SYNC_ALARM_SETTINGS_TEMP_ALARM) 
	        	message = "HAT?:1,044,1,105";
	        else if (simulateItem == SIMULATE_SYNC_PIN) 
	        	message = "PIN?:(1,1234,AAAAAAAAAA).(2,2234,BBBBBBBBBB).(3,3234,CCCCCCCCC).(4,4444,DDDDDDDDDD).(K,QQQQ,).(C,9999,)";
	        else if (simulateItem == SIMULATE_SYNC_REPORTING_1) 
	        	message = "RPT?:1,2,(1,12345678901234567890,S,A),(2,22345678901234567890,V,X),(3,32345678901234567890,S,X)";
	        else if (simulateItem == SIMULATE_SYNC_REPORTING_2) 
	        	message = "RPT?:2,2,(4,12345678901234567890,V,X),(5,12345678901234567890,V,X),(6,12345678901234567890,S,S)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_1) 
	        	message = "DEV?:1,6,(1,1,1234567890),(2,1,2234567890),(3,1,3234567890),(4,1,4234567890),(5,1,5234567890)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_2) 
	        	message = "DEV?:2,6,(6,1,6234567890),(7,1,7234567890),(8,1,8234567890),(9,1,9234567890),(10,1,A234567890)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_3) 
	        	message = "DEV?:3,6,(11,1,B234567890),(12,1,C234567890),(13,1,D234567890),(14,1,E234567890),(15,1,F234567890)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_4) 
	        	message = "DEV?:4,6,(16,1,1634567890),(17,1,1734567890),(18,1,1834567890),(19,1,1934567890),(20,1,2034567890)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_5) 
	        	message = "DEV?:5,6,(21,0,2134567890),(22,2,2234567890),(23,1,2334567890),(24,1,2434567890),(25,1,2534567890)";
	        else if (simulateItem == SIMULATE_SYNC_DEVICE_6) 
	        	message = "DEV?:6,6,(26,1,2634567890),(27,1,2734567890),(28,1,2834567890),(29,1,2934567890),(30,1,3034567890)";
	        else if (simulateItem == SIMULATE_SYNC_HA) 
	        	message = "HAR?:(1,A,0,P,1,0,1200),(2,H,0,P,1,1,1440),(3,D,0,P,1,1,1440).(4,G,037,P,2,1,1440).(5,L,106,P,3,1,1440).(6,T,0733,P,4,1,1440)";
			else 
				return;
			
    	    // Sent without PendingIntents, so this reply raises no sent or delivered broadcast and
    	    // cannot schedule another one.
    	    SmsManager sms = SmsManager.getDefault();
    	    sms.sendTextMessage(phoneNo, null, message, null, null);        			
		}
		};
    
		/**
		 * Finds the spinner position for a value read from the panel, returning 0 when nothing
		 * matches. Timer items compare the first whitespace word of each label, so a label "60
		 * seconds" matches smsString "60". Volume and jamming items use the number itself as the
		 * position. Temperature items look the value up in the alarm_settings_temperature_array
		 * resource.
		 */
		public int translateSmsStringToSpinnerIndex(int item, String []spinnerValuesArray,  String smsString, String smsString2 ) {
			int index = 0;
			String smsValue;
			if (item == EXIT_DELAY_TIMER_ITEM || item == ENTRY_DELAY_TIMER_ITEM || item == ALARM_LENGTH_ITEM) {
				// the SMS value is the first word of the spinner label
				for (index = 0; index < spinnerValuesArray.length; index ++) {
					StringTokenizer st = new StringTokenizer(spinnerValuesArray[index]);
					// nextToken throws NoSuchElementException for a label that is empty or all
					// whitespace.
					smsValue = st.nextToken();
					if (smsValue.equalsIgnoreCase (smsString)) {
						return index;
					}	
				}
			} else if (item == EXIT_DELAY_VOLUME_ITEM || item == ENTRY_DELAY_VOLUME_ITEM || item == DOOR_CHIME_VOLUME_ITEM || item == JAMMING_FUNCTION_ITEM) {
				// The value is the position as is, so "2" gives 2; a non-numeric string throws
				// NumberFormatException.
				index = Integer.valueOf(smsString);
				return index;
			} else if (item == HIGH_TEMP_ALARM_ITEM || item == LOW_TEMP_ALARM_ITEM) {
				// smsString2 carries the enable flag: "0" selects position 0, and otherwise the
				// temperature is searched.
				if (smsString2.equalsIgnoreCase("0")) {
					index = 0;
					return index;
				} else {
					String [] smsValues = getResources().getStringArray(R.array.alarm_settings_temperature_array);
					// The search starts at 1 because position 0 stands for off. It runs to the
					// spinner's length while indexing the resource array.
					for (index = 1; index < spinnerValuesArray.length; index ++) {
						if (smsValues[index].equalsIgnoreCase (smsString)) 
							return index;
					}
					return 0;
				}
			} else if (item == TEMP_ITEM) {
				String [] smsValues = getResources().getStringArray(R.array.alarm_settings_temperature_array);
				for (index = 1; index < spinnerValuesArray.length; index ++) {
					if (smsValues[index].equalsIgnoreCase (smsString)) 
						return index;
				}
			}
			return 0;
		}
		
		/**
		 * Inverse of translateSmsStringToSpinnerIndex: volume position 2 gives "2", and a timer
		 * label gives its first word. TEMP_ITEM and unknown items give "".
		 */
		public String translateSpinnerIndexToSmsString(int item, String []spinnerValuesArray,  int index ) {
			String smsString = "";
			if (item == EXIT_DELAY_TIMER_ITEM || item == ENTRY_DELAY_TIMER_ITEM || item == ALARM_LENGTH_ITEM) {
				StringTokenizer st = new StringTokenizer(spinnerValuesArray[index]);
				smsString = st.nextToken();
			} else if (item == EXIT_DELAY_VOLUME_ITEM || item == ENTRY_DELAY_VOLUME_ITEM || item == DOOR_CHIME_VOLUME_ITEM || item == JAMMING_FUNCTION_ITEM) {
				smsString = String.valueOf(index);
			} else if (item == HIGH_TEMP_ALARM_ITEM || item == LOW_TEMP_ALARM_ITEM) {
				String [] smsValues = getResources().getStringArray(R.array.alarm_settings_temperature_array);
				smsString = smsValues[index];
			} 
			return smsString;
		}

		
		// Returns the 1-based index, or 0 if it is not a number from 1 to count
		private static int parseIndex(String indexString, int count) {
			// For example, "3" with count 4 gives 3, while "7" or "x" give 0, and callers skip
			// entries whose index is 0.
			try {
				int index = Integer.parseInt(indexString);
				return (index >= 1 && index <= count) ? index : 0;
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * Does anything only while a request is blocked. A reply whose prefix fits simulateItem
		 * updates currentSelectedPanel. A message that matches no branch still reaches the
		 * finishing step at the end.
		 */
		public void receiveSyncMessage(String syncMessage) {
			if	(blockUI) {
				
				if	(simulateItem == SIMULATE_SYNC_MODE && syncMessage.contains("MOD?:")) {
					// Everything after the first ':' is the mode, so "MOD?:A" stores "A".
					String modeString = syncMessage.substring(syncMessage.indexOf(':',0)+1);
					currentSelectedPanel.mode = modeString;					
				} else if (simulateItem == SIMULATE_SYNC_ALARM_SETTINGS && syncMessage.contains("CFG?:")) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// Seven comma fields in fixed order; with fewer, nextToken throws
					// NoSuchElementException and nothing is finished. For example,
					// "60,2,60,2,14,2,1" sets exitDelayTimer "60" and exitDelayVolume "2", and so
					// on, up to jammingFunction "1".
					StringTokenizer st = new StringTokenizer(paramsString, ",");
					  
					currentSelectedPanel.alarmSettings.exitDelayTimer		= st.nextToken();
					currentSelectedPanel.alarmSettings.exitDelayVolume		= st.nextToken();
					currentSelectedPanel.alarmSettings.entryDelayTimer		= st.nextToken();
					currentSelectedPanel.alarmSettings.entryDelayVolume		= st.nextToken();
					currentSelectedPanel.alarmSettings.alarmLength			= st.nextToken();
					currentSelectedPanel.alarmSettings.doorChimeVolume		= st.nextToken();
					currentSelectedPanel.alarmSettings.jammingFunction		= st.nextToken();
				} else if (simulateItem == SIMULATE_SYNC_ALARM_SETTINGS_TEMP_ALARM && syncMessage.contains("HAT?:")) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// Four fields: "1,044,1,105" sets highTempAlarmEnabled "1", highTempAlarm
					// "044", lowTempAlarmEnabled "1", lowTempAlarm "105".
					StringTokenizer st = new StringTokenizer(paramsString, ",");
					  
					currentSelectedPanel.alarmSettings.highTempAlarmEnabled		= st.nextToken();
					currentSelectedPanel.alarmSettings.highTempAlarm			= st.nextToken();
					currentSelectedPanel.alarmSettings.lowTempAlarmEnabled		= st.nextToken();
					currentSelectedPanel.alarmSettings.lowTempAlarm				= st.nextToken();
				} else if (simulateItem == SIMULATE_SYNC_PIN && syncMessage.contains("PIN?:")) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// FORMAT OF PARAMS STRING: "(1,1111,AAAAAAAA)(2,2222,BBBBBBBB)(3,3333,CCCCCCCC)(4,4444,DDDDDDDD)"	
					StringTokenizer st = new StringTokenizer(paramsString, ")");
					for (int i=0; i<4; i++) {
						if (st.hasMoreTokens()) {
							String pinUser =  st.nextToken();
							// Splitting on ')' leaves pieces like "(1,1234,A" or ".(2,2234,B".
							// substring(1) drops the leading '(' or separator, and replace removes
							// any '(' left, giving "2,2234,B" in both forms.
							String pinUserString = pinUser.substring(1, pinUser.length()).replace("(", "");
							StringTokenizer pinUserST = new StringTokenizer(pinUserString, ",");
							if (pinUserST.hasMoreTokens()) {
								// Only indices 1 to 4 select a pinUsers slot; other entries are
								// skipped.
								int index = parseIndex(pinUserST.nextToken(), 4);
								if (index != 0) {
									Panel.PinUser setting = currentSelectedPanel.pinUsers[index-1];
									// An entry with only an index clears that user's code and
									// name.
									if (pinUserST.hasMoreTokens())
									{
										if (pinUserST.hasMoreTokens()) 
											setting.code = pinUserST.nextToken();										
										if (pinUserST.hasMoreTokens()) 
											setting.name = pinUserST.nextToken();										
									} else {
										setting.code = "";
										setting.name = "";
									}
								}
							}
						}
					} 
				} else if (	(simulateItem == SIMULATE_SYNC_REPORTING_1 && syncMessage.contains("RPT?:1"))
						 || (simulateItem == SIMULATE_SYNC_REPORTING_2 && syncMessage.contains("RPT?:2"))	) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// The header is read by fixed position, so counts must be single digits. For
					// "1,2,(1,...", characters 0 and 2 give part "1" of total "2", and the entries
					// start at offset 4.
					String indexPairString = paramsString.substring(0,4);
					String indexNow = indexPairString.substring(0,1);
					String indexTotal = indexPairString.substring(2,3);
					
					String settingString = paramsString.substring(4);
					// FORMAT OF PARAMS STRING: "(1,22345678901234567890,S,X)(2,23456789012345678901,V,Y)(3,34567890123456789012,S,A)"	
					StringTokenizer st = new StringTokenizer(settingString, ")");
					boolean commandIndexCorrect = true;
					// Only part 1 or 2 of a 2-part reply is accepted; otherwise no reporting slot
					// changes.
					if (	(indexNow.equalsIgnoreCase("1") || indexNow.equalsIgnoreCase("2")) &&
							indexTotal.equalsIgnoreCase("2") ) {
						commandIndexCorrect = true;
					} else
						commandIndexCorrect = false;
					
					if (commandIndexCorrect) {
						for (int i=0; i<6; i++) {
							if (st.hasMoreTokens()) {
								String reporting =  st.nextToken();
								String reportingString = reporting.substring(1, reporting.length()).replace("(", "");
								StringTokenizer reportingST = new StringTokenizer(reportingString, ",");
								if (reportingST.hasMoreTokens()) {
									String indexString = reportingST.nextToken();
									// Only indices 1 to 6 select a reportingSettings slot.
									if (indexString.equalsIgnoreCase("1") || indexString.equalsIgnoreCase("2") || 
										indexString.equalsIgnoreCase("3") || indexString.equalsIgnoreCase("4") || 
										indexString.equalsIgnoreCase("5") || indexString.equalsIgnoreCase("6")) {  
											int index =  Integer.valueOf(indexString);
											Panel.ReportingSettings setting = currentSelectedPanel.reportingSettings[index-1];
											if (reportingST.hasMoreTokens())
											{
												String account_phone = reportingST.nextToken();
												// A token "A@B" sets accountNumber "A" and
												// phoneNumber "B"; without '@' the account is empty
												// and the whole token is the phone number.
												if (account_phone.contains("@")) {
													String [] cArray = account_phone.split("@");
													setting.accountNumber = cArray[0];
													setting.phoneNumber = cArray[1];
												} else { 
													setting.accountNumber = "";
													setting.phoneNumber = account_phone;
												}
												if (reportingST.hasMoreTokens()) 
													setting.type = reportingST.nextToken();										
												if (reportingST.hasMoreTokens()) 
													setting.events = reportingST.nextToken();										
											} else {
												// An index-only entry resets the slot to type "s",
												// events "a" and empty numbers.
												setting.type = "s";
												setting.events = "a";
												setting.accountNumber = "";
												setting.phoneNumber = "";												
											}
											// Counted for every accepted index, index-only entries
											// included.
											syncNumberOfReportingsLeft-- ;
									}
								}
							}
						}
					} 

				} else if (	(simulateItem == SIMULATE_SYNC_DEVICE_1 && syncMessage.contains("DEV?:1"))
						 || (simulateItem == SIMULATE_SYNC_DEVICE_2 && syncMessage.contains("DEV?:2"))
						 || (simulateItem == SIMULATE_SYNC_DEVICE_3 && syncMessage.contains("DEV?:3"))
						 || (simulateItem == SIMULATE_SYNC_DEVICE_4 && syncMessage.contains("DEV?:4"))
						 || (simulateItem == SIMULATE_SYNC_DEVICE_5 && syncMessage.contains("DEV?:5"))
						 || (simulateItem == SIMULATE_SYNC_DEVICE_6 && syncMessage.contains("DEV?:6"))	) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// Same fixed-position header as reporting, but with six parts of up to five
					// devices each. parseIndex therefore allows indices 1 to 30.
					String indexPairString = paramsString.substring(0,4);
					String indexNow = indexPairString.substring(0,1);
					String indexTotal = indexPairString.substring(2,3);
					
					String settingString = paramsString.substring(4);
					StringTokenizer st = new StringTokenizer(settingString, ")");
					boolean commandIndexCorrect = true;
					if (	(indexNow.equalsIgnoreCase("1") || indexNow.equalsIgnoreCase("2") || indexNow.equalsIgnoreCase("3") || indexNow.equalsIgnoreCase("4") || indexNow.equalsIgnoreCase("5") || indexNow.equalsIgnoreCase("6")) &&
							indexTotal.equalsIgnoreCase("6") ) {
						commandIndexCorrect = true;
					} else
						commandIndexCorrect = false;
					
					if (commandIndexCorrect) {
						for (int i=0; i<5; i++) {
							if (st.hasMoreTokens()) {
								String device =  st.nextToken();
								String deviceString = device.substring(1, device.length()).replace("(", "");
								StringTokenizer deviceST = new StringTokenizer(deviceString, ",");
								if (deviceST.hasMoreTokens()) {
									int index = parseIndex(deviceST.nextToken(), 30);
									if (index != 0) {
										Panel.DeviceSettings setting = currentSelectedPanel.deviceSettings[index-1];
										// An index-only entry resets the device to type "",
										// attribute "0" and name "".
										if (deviceST.hasMoreTokens())
										{
											if (deviceST.hasMoreTokens()) 
												setting.type = deviceST.nextToken();										
											if (deviceST.hasMoreTokens()) 
												setting.attribute = deviceST.nextToken();										
											if (deviceST.hasMoreTokens()) 
												setting.name = deviceST.nextToken();										
										} else {
											setting.type = "";
											setting.attribute = "0";
											setting.name = "";
										}
									}
								}
							}
						}
					} 

				} else if (simulateItem == SIMULATE_SYNC_HA && syncMessage.contains("HAR?:")) {
					String paramsString = syncMessage.substring(syncMessage.indexOf(':',0)+1);					
					// Up to six rules. After the index come action and param, and the last three
					// fields are read only when the fourth token is "P". For example,
					// "(2,H,0,P,1,1,1440" sets action "H", param "0", pssChannel "1", switchStatus
					// "1" and duration "1440".
					StringTokenizer st = new StringTokenizer(paramsString, ")");
					for (int i=1; i<=6; i++) {
						if (st.hasMoreTokens()) {
							String haRule =  st.nextToken();
							String haRuleString = haRule.substring(1, haRule.length()).replace("(", "");
							StringTokenizer haST = new StringTokenizer(haRuleString, ",");						
							if(haST.hasMoreTokens()) {
								String indexString = haST.nextToken();

								if (indexString.equalsIgnoreCase("1") || indexString.equalsIgnoreCase("2") ||
									indexString.equalsIgnoreCase("3") || indexString.equalsIgnoreCase("4") ||
									indexString.equalsIgnoreCase("5") || indexString.equalsIgnoreCase("6")	) {
									int index =  Integer.valueOf(indexString);
									Panel.HASettingsRule setting = currentSelectedPanel.haSettings[index-1] ;
									if (haST.hasMoreTokens()) 
										setting.action = haST.nextToken();
									if (haST.hasMoreTokens()) 
										setting.param = haST.nextToken();
									if (haST.hasMoreTokens()) {
										String tempString = haST.nextToken();
										if (tempString.equalsIgnoreCase("P"))
										{
											if (haST.hasMoreTokens()) 
												setting.pssChannel = haST.nextToken();
											if (haST.hasMoreTokens()) 
												setting.switchStatus = haST.nextToken();
											if (haST.hasMoreTokens()) 
												setting.duration = haST.nextToken();
										}
									}								
								}
							}
						}
					}
					
				}
				
				// In simulation, reporting part 1 with entries still missing switches to part 2
				// and sends its canned reply at once, leaving the block active. Every other case
				// finishes the sync.
				if (simulate) {
					if (simulateItem == SIMULATE_SYNC_REPORTING_1 && syncNumberOfReportingsLeft != 0) {
						simulateItem = SIMULATE_SYNC_REPORTING_2;
						originatorActivity.setProgressWheelText(getResources().getString(R.string.sync_reporting_2));
						String phoneNo = currentSelectedPanel.sim;
						String message = "RPT?:2,2,(4,42345678901234567890,V,X),(5,52345678901234567890,V,X),(6,62345678901234567890,S,S)";
	        	        SmsManager sms = SmsManager.getDefault();
	        	        sms.sendTextMessage(phoneNo, null, message, null, null);
					} else {
						// The UI is rebuilt from the parsed panel before the block is cleared and
						// the panels are saved.
						originatorActivity.recreateUI();
						blockUI = false;
						originatorActivity.smsUIDone();
						LocalPersistence.writeObjectToFile(this, panels, OBJECT_FILE_PANELS);
						Toast.makeText(this, R.string.synced, Toast.LENGTH_SHORT).show();	
					}
				} else {
					// Outside simulation every message that gets here finishes the sync at once,
					// including reporting part 1.
					originatorActivity.recreateUI();
					blockUI = false;
					originatorActivity.smsUIDone();
					LocalPersistence.writeObjectToFile(this, panels, OBJECT_FILE_PANELS);
					Toast.makeText(this, R.string.synced, Toast.LENGTH_SHORT).show();
				}
			}
		}


}
