/*
 * Shows and drives the panel held in MyApplication.currentSelectedPanel. Three mode buttons show
 * which of arm, home or disarm is current by giving that button its highlighted drawable. A tap on
 * one of them stores the new mode and sends a text command built from the panel's keyword, code
 * and mode. Five more buttons open the settings screens, and the action bar offers edit, delete
 * with confirmation, and a mode query. The activity shares state with the rest of the app through
 * MyApplication fields: blockUI, originatorActivity, simulateItem and the panels list.
 */
package com.garlenex.vestaezhome.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class PanelActivity extends SMS_Activity {
	
	 @Override 
	 protected void onCreate(Bundle savedInstanceState) 
	 { 
		// The theme must be set before super.onCreate and setContentView, so that the inflated
		// views and the action bar use it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.panel_activity); 

	   ActionBar actionbar = getSupportActionBar();
	   actionbar.setDisplayShowTitleEnabled(true);
	   actionbar.setDisplayShowHomeEnabled(false);

	    MyApplication ma=(MyApplication)this.getApplication();
	    
	    // currentSelectedPanel must be non-null when this screen opens; a null here throws
	    // NullPointerException.
	    actionbar.setTitle(ma.currentSelectedPanel.name);
	    
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
        final Button b1 = (Button)layout.findViewById(R.id.button1);
        final Button b2 = (Button)layout.findViewById(R.id.button2);
        final Button b3 = (Button)layout.findViewById(R.id.button3);
        final Button b01 = (Button)layout.findViewById(R.id.Button01);
        final Button b02 = (Button)layout.findViewById(R.id.Button02);
        final Button b03 = (Button)layout.findViewById(R.id.Button03);
        final Button b04 = (Button)layout.findViewById(R.id.Button04);
        final Button b05 = (Button)layout.findViewById(R.id.Button05);
        // Backgrounds are set once here; recreateUI and modeButtonClicked change only the top
        // drawables.
        b1.setBackgroundResource(android.R.drawable.btn_default);
        b2.setBackgroundResource(android.R.drawable.btn_default);
        b3.setBackgroundResource(android.R.drawable.btn_default);
        b01.setBackgroundResource(android.R.drawable.btn_default);
        b02.setBackgroundResource(android.R.drawable.btn_default);
        b03.setBackgroundResource(android.R.drawable.btn_default);
        b04.setBackgroundResource(android.R.drawable.btn_default);
        b05.setBackgroundResource(android.R.drawable.btn_default);

	    recreateUI();
    }
    
    @Override
    public void recreateUI(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
        final Button b1 = (Button)layout.findViewById(R.id.button1);
        final Button b2 = (Button)layout.findViewById(R.id.button2);
        final Button b3 = (Button)layout.findViewById(R.id.button3);
        Button button01 = (Button)layout.findViewById(R.id.Button01);
        Button button02 = (Button)layout.findViewById(R.id.Button02);
        Button button03 = (Button)layout.findViewById(R.id.Button03);
        Button button04 = (Button)layout.findViewById(R.id.Button04);
        Button button05 = (Button)layout.findViewById(R.id.Button05);
        MyApplication ma=(MyApplication)this.getApplication();
        // Example: mode "H" gives button2 home02a, and button1 and button3 their plain arm01 and
        // disarm03.
        if (ma.currentSelectedPanel.mode.equalsIgnoreCase("A")){
        	Drawable img = b2.getContext().getResources().getDrawable( R.drawable.home02);
        	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        	
        	img = b1.getContext().getResources().getDrawable( R.drawable.arm01a);
        	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

        	img = b3.getContext().getResources().getDrawable( R.drawable.disarm03);
        	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
       }else if (ma.currentSelectedPanel.mode.equalsIgnoreCase("H")){
        	Drawable img = b2.getContext().getResources().getDrawable( R.drawable.home02a);
        	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        	
        	img = b1.getContext().getResources().getDrawable( R.drawable.arm01);
        	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

        	img = b3.getContext().getResources().getDrawable( R.drawable.disarm03);
        	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        }else if (ma.currentSelectedPanel.mode.equalsIgnoreCase("D")){
        	Drawable img = b3.getContext().getResources().getDrawable( R.drawable.disarm03a);
        	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        	
        	img = b2.getContext().getResources().getDrawable( R.drawable.home02);
        	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

        	img = b1.getContext().getResources().getDrawable( R.drawable.arm01);
        	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication ma=(MyApplication)this.getApplication();
        // blockUI is cleared only when an originator exists; with no originator it stays true
        // after the pause.
        if (ma.blockUI){
            if (ma.originatorActivity != null) {
	        	ma.blockUI = false;	
            	ma.originatorActivity.smsUIDone();
       	    }
        }
    }
    
  	public void modeButtonClicked(View view) {
        MyApplication ma=(MyApplication)this.getApplication();
		// blockUI is set before anything else, so onPause can notify the originator even if the
		// screen is left while a command is pending.
		ma.blockUI = true;	
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
        final Button b1 = (Button)layout.findViewById(R.id.button1);
        final Button b2 = (Button)layout.findViewById(R.id.button2);
        final Button b3 = (Button)layout.findViewById(R.id.button3);
        
		String newMode = "";
    	// Buttons are matched by identity against findViewById. A view that matches none of the
    	// three leaves newMode empty.
    	if ( view == layout.findViewById(R.id.button1) ) {
    		newMode = "A";
    		
	    	Drawable img = b2.getContext().getResources().getDrawable( R.drawable.home02);
	    	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
	    	
	    	img = b1.getContext().getResources().getDrawable( R.drawable.arm01a);
	    	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

	    	img = b3.getContext().getResources().getDrawable( R.drawable.disarm03);
	    	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);	    	
		} else if ( view == layout.findViewById(R.id.button2) ){
    		newMode = "H";
    		
	    	Drawable img = b2.getContext().getResources().getDrawable( R.drawable.home02a);
	    	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
	    	
	    	img = b1.getContext().getResources().getDrawable( R.drawable.arm01);
	    	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

	    	img = b3.getContext().getResources().getDrawable( R.drawable.disarm03);
	    	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);	    	
    	} else if ( view == layout.findViewById(R.id.button3)){
    		newMode = "D";
    		
        	Drawable img = b3.getContext().getResources().getDrawable( R.drawable.disarm03a);
        	b3.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);
        	
        	img = b2.getContext().getResources().getDrawable( R.drawable.home02);
        	b2.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

        	img = b1.getContext().getResources().getDrawable( R.drawable.arm01);
        	b1.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);	    	
    	}
  		// The mode is stored and the buttons are redrawn before any message goes out, and this
  		// happens even when no message is sent.
  		ma.currentSelectedPanel.mode = newMode;
  		
  	    String recipientNumber = ma.currentSelectedPanel.sim;
  	    // Example: keyword "PROG", code "1234" and button1 give "PROG 1234 MODE:A".
  	    String command = new StringBuilder().append(ma.currentSelectedPanel.keyword).append(" ").append(ma.currentSelectedPanel.code)
								   .append(" ").append("MODE:").append(newMode).toString();
          
          // command always contains "MODE:", so its length test always passes; in practice only an
          // empty sim number stops the send.
          if ( recipientNumber.length() > 0 && command.length() > 0){
      	      sendSMS_Command(layout, recipientNumber, command);
          }
  	}
  	
  	public void settingsButtonClicked(View view) {
    	// Each of Button01 to Button05 opens one settings screen. FLAG_ACTIVITY_CLEAR_TOP reuses
    	// an instance of that screen already in the task, closing the screens above it, instead of
    	// stacking a second copy.
    	if ( view == findViewById(R.id.Button01) ) {
	        Intent i = new Intent(view.getContext(), PinSettingsMainActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
    	} else if ( view == findViewById(R.id.Button02) ){
	        Intent i = new Intent(view.getContext(), AlarmSettingsMainListActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);	   
    	} else if ( view == findViewById(R.id.Button03)){
	        Intent i = new Intent(view.getContext(), ReportingSettingsMainActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);	
    	} else if ( view == findViewById(R.id.Button04)){
	        Intent i = new Intent(view.getContext(), DeviceSettingsMainActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);	
    	} else if ( view == findViewById(R.id.Button05)){
	        Intent i = new Intent(view.getContext(), HASettingsMainActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);	
    	}
  	}
  	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	// The handler below expects items with the ids action_bar_edit, action_bar_delete and
	    	// menu_sync.
	    	getSupportMenuInflater().inflate(R.menu.action_bar_delete, menu);
	        return true;
	    } 	
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        int itemId = item.getItemId();
	        if (itemId == R.id.action_bar_edit) {
	        	Intent i = new Intent(this, MakeNewPanelActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
	        } else if (itemId == R.id.action_bar_delete) {
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	        	alertDialogBuilder.setMessage(R.string.delete_panel_sure).setPositiveButton(R.string.delete_panel_yes, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        	        //Button1 Pressed
	        		      MyApplication ma=(MyApplication)getApplication();
	        		   		// The panel is removed before the list is written, so the saved file
	        		   		// no longer holds it. currentSelectedPanel is nulled so that no other
	        		   		// screen keeps using the deleted panel.
	        		   		ma.panels.remove(ma.currentSelectedPanel);	
	        			    ma.currentSelectedPanel = null;
	        			    LocalPersistence.writeObjectToFile(PanelActivity.this,ma.panels,MyApplication.OBJECT_FILE_PANELS);
	        			    
	        				// CLEAR_TOP returns to an existing MainActivity and finishes the
	        				// screens above it, this one included.
	        				Intent i = new Intent(PanelActivity.this, MainActivity.class);
	        				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				startActivity(i);
	        	   }
	        	}).setNegativeButton(R.string.delete_panel_no, new DialogInterface.OnClickListener() {
	        	   // Does nothing; the dialog closes itself on a button press.
	        	   public void onClick(DialogInterface dialog, int id) {
	        	        //Button2 Pressed
	        	   }
	        	});
	        	AlertDialog alertDialog = alertDialogBuilder.create();
	        	alertDialog.show();
	        } else if (itemId == R.id.menu_sync) {
	      	MyApplication ma=(MyApplication)this.getApplication();
	        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
	        // A sync starts only when simulateItem is SIMULATE_SYNC_NOTHING. It is set to
	        // SIMULATE_SYNC_MODE before syncPanel runs, so further taps do nothing until it is set
	        // back.
	        if (ma.simulateItem == MyApplication.SIMULATE_SYNC_NOTHING){
		  	    String recipientNumber = ma.currentSelectedPanel.sim;
		  	    // Example: keyword "PROG" and code "1234" give "PROG 1234 MOD?:".
		  	    String command = new StringBuilder().append(ma.currentSelectedPanel.keyword).append(" ").append(ma.currentSelectedPanel.code)
										   .append(" ").append("MOD?:").toString();
		          // If sim is empty, nothing is sent and simulateItem stays SIMULATE_SYNC_NOTHING.
		          if ( recipientNumber.length() > 0 && command.length() > 0){
		        	  ma.simulateItem = MyApplication.SIMULATE_SYNC_MODE;
		      	      syncPanel(layout, recipientNumber, command);
		          }
	        }		        	
	        } else {
	            // Items not handled here go to the superclass, which decides the return value.
	            return super.onOptionsItemSelected(item);
	        }
	        
			// Each of the three handled items reports the event as consumed.
			return true;
	    }

		
}
