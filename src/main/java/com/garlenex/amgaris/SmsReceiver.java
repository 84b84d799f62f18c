/*
 * Receives incoming SMS broadcasts and joins the parts of each message into one body. When the
 * reply comes from the selected panel's SIM number and carries one of its query commands, it
 * strips all whitespace and hands the text from the command onward to the application's
 * receiveSyncMessage. Nothing is passed on when no panel is selected.
 */
package com.garlenex.amgaris;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.garlenex.vestaezhome.lib.MyApplication;

public class SmsReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		String msg_from = null;
		String msgBody = "";	
		MyApplication app = (MyApplication)context.getApplicationContext();
		
		if (null != bundle)
		{
			// Each element of the pdus extra is the raw byte form of one message part, and the
			// parts are appended to msgBody in that order.
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] msgs = new SmsMessage[pdus.length];
	    
			for (int i=0; i<msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				
				// The sender is read from the first part only.
				if (i == 0)
					msg_from = msgs[i].getOriginatingAddress();
				msgBody += msgs[i].getMessageBody();
			}

			//Accept only confirmed replies sent from the panel's SIM number that carry the
			//panel's keyword, the panel code and one of the known query commands
			
      	    if (msg_from != null && app.currentSelectedPanel != null
      	       && PhoneNumberUtils.compare(context, msg_from, app.currentSelectedPanel.sim)
      	       && msgBody.length() >= 6 && msgBody.contains("Confirmed") 
  	      	   && msgBody.contains("?:") && msgBody.contains(app.currentSelectedPanel.code) && msgBody.contains(app.currentSelectedPanel.keyword)
  	      	   && (msgBody.contains("MOD?:") || msgBody.contains("CFG?:") 
  	      		|| msgBody.contains("HAT?:") || msgBody.contains("PIN?:") 
  	      		|| msgBody.contains("RPT?:") || msgBody.contains("DEV?:") || msgBody.contains("HAR?:")))
  	        {
  	    	   	//Delete all "\r\n"
  	    	   	String mssgBodyNew = msgBody.replace("\r", "").replace("\n", "");
  	    	   	//Delete all white space
  	    	   	mssgBodyNew = mssgBodyNew.replaceAll("\\s","");
  	    	   	
  	    	   	// The command name is taken as the three characters before the first "?:".
  	    	   	// Example: "Confirmed CFG?:30,2" becomes "ConfirmedCFG?:30,2", where "?:" starts
  	    	   	// at 12, so the text passed on starts at 9 and is "CFG?:30,2".
  	    	   	int commandStart = mssgBodyNew.indexOf("?:") - 3;
  	    	   	app.receiveSyncMessage(mssgBodyNew.substring(commandStart));
	    	}
		}					    
	}
}
