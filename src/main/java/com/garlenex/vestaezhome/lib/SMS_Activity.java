/*
 * Base activity for screens that send SMS commands to a panel. sendSMS_Command and syncPanel
 * differ only in wheel text and timeout. Each sets app.blockUI, lays a centered progress wheel
 * over the given layout and hands the SMS to the application. While blockUI is set,
 * dispatchTouchEvent swallows all touches. smsUIDone must follow a send, because it removes the
 * wheel from the layout stored by that send and resets the shared timer and sync state.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class SMS_Activity extends SherlockActivity{

	private View progressWheel;
	private RelativeLayout currentLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated without a parent, so the full-size, centered layout params are set here by
		// hand.
		progressWheel = inflater.inflate(R.layout.custom_progress_wheel, null);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		progressWheel.setLayoutParams(params);
	}
	
	/**
	 * Hook for subclasses that build their views. The base version does nothing.
	 */
	public void recreateUI(){
		
	}
	
	public void sendSMS_Command(RelativeLayout layout, String phoneNo, String sms_command){
		
		MyApplication app = ((MyApplication)getApplication());
		
		app.blockUI = true;
	    currentLayout = layout;
		TextView tv = (TextView) progressWheel.findViewById(R.id.textView1);
		tv.setText(R.string.progressive_wheel_sending_command);
		
	    currentLayout.addView(progressWheel);	
	    app.blockUI_Timeout = MyApplication.SEND_SMS_COMMAND_TIMEOUT;
		app.sendSMS( this, phoneNo, sms_command);
		
	}

	public void syncPanel(RelativeLayout layout, String phoneNo, String sms_command){
		
		MyApplication app = ((MyApplication)getApplication());
		
		app.blockUI = true;
	    currentLayout = layout;
		TextView tv = (TextView) progressWheel.findViewById(R.id.textView1);
		tv.setText(R.string.syncing);
		
	    currentLayout.addView(progressWheel);	
	    app.blockUI_Timeout = MyApplication.SYNC_PANEL_TIMEOUT;
		app.sendSMS( this, phoneNo, sms_command);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {

		MyApplication app = (MyApplication)getApplication();

		// Returns true, which consumes every touch while the UI is blocked.
		if( app.blockUI )
			return app.blockUI;
		else
	        return super.dispatchTouchEvent(pEvent);
		
	}

	public void smsUIDone(){

		currentLayout.removeView(progressWheel);
		MyApplication app = (MyApplication)getApplication();
		app.originatorActivity = null;
		// Stops the application's pending timer callback so it cannot fire after the command has
		// finished.
		app.mHandlerTime.removeCallbacks(app.timerRun);
		// Resetting simulateItem makes the sync menu items work again.
		app.simulateItem = MyApplication.SIMULATE_SYNC_NOTHING;
		
	}

	public void setProgressWheelText( String sText )
	{
		TextView tv = (TextView) progressWheel.findViewById(R.id.textView1);
		tv.setText(sText);
	}
}
