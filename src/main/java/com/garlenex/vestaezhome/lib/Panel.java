/*
 * Holds one alarm panel's configuration as a Serializable object tree: the panel's own strings,
 * plus arrays of PIN users, reporting slots, device slots and rule slots, and one alarm-settings
 * block. The constructor sets the scalar defaults and then calls init(). init() only fills fields
 * that are null, so it can be re-run on an object that already has values without overwriting
 * them. It also widens the rules array to exactly 20 entries.
 */
package com.garlenex.vestaezhome.lib;

import java.io.Serializable;

public class Panel implements Serializable {
	/**
	 * Fixed so that stored Panel objects stay readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 11200001L;

	public String name; 
	public String sim;
	public String mode;
	public String code;
	public String  keyword; 
	public PinUser[] pinUsers;
	public AlarmSettings alarmSettings;
	public ReportingSettings[] reportingSettings;
	public DeviceSettings[] deviceSettings;
	public HASettingsRule[] haSettings;
		
    /**
     * Every nested type implements Serializable because Panel's fields reach them, and Java
     * serialization needs each reachable object to be Serializable.
     */
    static class PinUser implements Serializable {
    	String name;
    	String code;
		public PinUser(){
			name="";
			code="";
		}
	}
	static class AlarmSettings implements Serializable {
		String exitDelayTimer;
		String exitDelayVolume;
		String entryDelayTimer;
		String entryDelayVolume;
		String alarmLength;
		String doorChimeVolume;
		String jammingFunction;
		String highTempAlarmEnabled;
		String highTempAlarm;
		String lowTempAlarmEnabled;
		String lowTempAlarm;
		
		/**
		 * The blank assignments are immediately overwritten by init(), which supplies the real
		 * defaults.
		 */
		public AlarmSettings(){
			exitDelayTimer = "";
			exitDelayVolume = "";
			entryDelayTimer = "";
			entryDelayVolume = "";
			alarmLength = "";
			doorChimeVolume = "";
			jammingFunction = "";
			highTempAlarmEnabled = "";
			highTempAlarm = "";
			lowTempAlarmEnabled = "";
			lowTempAlarm = "";
			init();
		}
		/**
		 * Values are kept as strings, some zero-padded to a fixed width such as "040" and "105".
		 */
		public void init(){
			exitDelayTimer = "30";
			exitDelayVolume = "1";
			entryDelayTimer = "20";
			entryDelayVolume = "1";
			alarmLength = "3";
			doorChimeVolume = "0";
			jammingFunction = "0";
			highTempAlarmEnabled = "0";
			highTempAlarm = "040";
			lowTempAlarmEnabled = "0";
			lowTempAlarm = "105";
		}
	}
	static class ReportingSettings implements Serializable {
		String phoneNumber;
		String type;
		String events;
		String accountNumber;
		public ReportingSettings(){
			phoneNumber = "";
			type = "";
			events = "";
			accountNumber = "";
			init();
		}
		public void init(){
			phoneNumber = "";
			type = "s";
			events = "a";
			accountNumber = "";
		}
	}		
	static class DeviceSettings implements Serializable {
		String attribute;
		String name;
		String type;
		public DeviceSettings(){
			attribute = "";
			name = "";
			type = "";
			init();
		}
		public void init(){
			attribute = "0";
			name = "";
			type = "";
		}
	}	

	static class HASettingsRule implements Serializable {
		String pssChannel;
		String switchStatus;
		String duration;
		String action;
		String param;
		String index;
		/**
		 * index is assigned before init() because init() branches on it.
		 */
		public HASettingsRule(String index){
			pssChannel = "";
			switchStatus = "";
			duration = "";
			action = "";
			param = "";
			this.index = index;
			init();
		}	
		public void init(){
			// Only indexes 1 to 7 get defaults; a rule made with "8" through "20" keeps the empty
			// strings set in the constructor.
			if (index.equalsIgnoreCase("1") || index.equalsIgnoreCase("2") || index.equalsIgnoreCase("3") ){
				action = "0";
				pssChannel = "1";
				switchStatus = "0";
				duration = "0";
				param = "0";
			} else if (index.equalsIgnoreCase("4")){
				action = "0";
				pssChannel = "2";
				switchStatus = "0";
				duration = "0";
				param = "050";
			} else if (index.equalsIgnoreCase("5")){
				action = "0";
				pssChannel = "3";
				switchStatus = "0";
				duration = "0";
				param = "105";
			} else if (index.equalsIgnoreCase("6")){
				action = "0";
				pssChannel = "4";
				switchStatus = "0";
				duration = "0";
				param = "0900";
			} else if (index.equalsIgnoreCase("7")){
				action = "0";
				pssChannel = "4";
				switchStatus = "0";
				duration = "0";
				param = "0";
			}
		}
	}	

	public Panel(){
		name="";
		sim = "";
		// Scalar defaults are set here; init() then builds the arrays, because they are still
		// null.
		mode = "D"; // D:disarm, H:home, A:arm 
		code = "1234";
		keyword = "PROG";

		init();
	}
	public void init(){
		if ( name == null){
			name = "";
		}
		if ( sim == null){
			sim = "";
		}
		if ( mode == null){
			mode = "D";
		}
		if ( code == null){
			code = "1234";
		}
		if ( keyword == null){
			keyword = "PROG";
		}
		if (pinUsers == null){
			int n = 4;
			pinUsers = new PinUser[n];
			for (int idx=0; idx<n; idx++){
				pinUsers[idx] = new PinUser();
			}
			// Only the first of the four users is filled in, and its code matches the panel's
			// default code; the other three keep empty strings.
			pinUsers[0].name = "user1"; //Default code is 1234 
			pinUsers[0].code = "1234";
		}
		if (alarmSettings == null){
			alarmSettings = new AlarmSettings();
		}
		if (reportingSettings == null){
			int n = 6;
			reportingSettings = new ReportingSettings[n];
			for (int idx=0; idx<n; idx++){
				reportingSettings[idx] = new ReportingSettings();
			}
		}
		if (deviceSettings == null){
			int n = 30;
			deviceSettings = new DeviceSettings[n];
			for (int idx=0; idx<n; idx++){
				deviceSettings[idx] = new DeviceSettings();
			}
		}		
		if (haSettings == null){
			int n = 6;
			haSettings = new HASettingsRule[n];
			for (int idx=0; idx<n; idx++){
				haSettings[idx] = new HASettingsRule(String.valueOf(idx+1));
			}
		}
		//WORK AROUND to add missing rules
		if (haSettings.length != 20 ){
			// Example: a fresh panel gets 6 rules from the block above, so 20 new rules indexed 1
			// to 20 are built here. An array longer than 20 makes System.arraycopy throw
			// IndexOutOfBoundsException.
			HASettingsRule temp[] = new HASettingsRule[20];
			for (int idx=0; idx<20; idx++){
				temp[idx] = new HASettingsRule(String.valueOf(idx+1));
			}			
			// Existing rules overwrite the first slots, so only slots past the old length keep the
			// fresh defaults.
			System.arraycopy(haSettings, 0, temp, 0, haSettings.length);
			haSettings = temp;
		}
	}	
	/**
	 * With the default constructor this returns an empty string.
	 */
	public String toString(){
		return name;
	}
}
