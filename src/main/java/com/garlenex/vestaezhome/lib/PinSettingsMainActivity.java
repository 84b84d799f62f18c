/*
 * Lets the user edit the PIN settings of the panel held in MyApplication.currentSelectedPanel:
 * four PIN users, the SMS keyword and the SMS code. A spinner picks one of six entries. Each
 * selection inflates a small editor into linearLayout9, with watchers that cap input length.
 * Saving validates the editor, sends an SMS command built from the panel's current keyword and
 * code, and stores the new value on the panel. The sync item sends a PIN query through syncPanel,
 * and MyApplication.simulateItem blocks overlapping requests. The screen shares toastTime,
 * blockUI, originatorActivity and simulateItem with other screens through MyApplication.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class PinSettingsMainActivity extends SMS_Activity {
	/**
	 * Editor currently attached to linearLayout9; null until the first spinner selection, then
	 * replaced on each new selection.
	 */
	private View changeableView;
	/**
	 * If the app is blocking the UI for an SMS exchange when this screen pauses, the flag is
	 * cleared and the originating activity is told the exchange is done. Nothing happens when no
	 * originator is recorded.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		final MyApplication myApp = (MyApplication) getApplication();
		if (myApp.blockUI) {
			if (myApp.originatorActivity != null) {
				myApp.blockUI = false;
				myApp.originatorActivity.smsUIDone();
			}
		}
	}
	
	/**
	 * Builds the spinner from pin_settings_spinner_array and swaps in the editor that matches the
	 * selected position. Each editor's fields are filled from currentSelectedPanel.
	 */
	@Override
	public void recreateUI() {
		final MyApplication myApp = (MyApplication) getApplication();
		final Spinner pinSettingsSpinner = (Spinner) findViewById(R.id.spinner1);
		final ArrayAdapter<CharSequence> pinSettingsSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.pin_settings_spinner_array,
				R.layout.main_menu_spinner_textview);
		pinSettingsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pinSettingsSpinner.setAdapter(pinSettingsSpinnerAdapter);
		pinSettingsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) { // 0-3 pin users, 4 sms keyword, 5 sms code
				final EditText editText1, editText2;
				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout9);
				final LayoutInflater inflater = LayoutInflater.from(PinSettingsMainActivity.this);
				
				if (changeableView != null) // clear out any existing view first
					linearLayout.removeView(changeableView);
				
				if (pos <= 3) { // 0,1,2,3
					// Every editor layout reuses the id editText1 (and editText2 for PIN users),
					// so only one may be attached at a time. The save handler finds fields by
					// these ids on the whole window.
					changeableView = inflater.inflate(R.layout.pin_settings_edit_pin_users, null);
					linearLayout.addView(changeableView);

					editText1 = (EditText) changeableView.findViewById(R.id.editText1);
					editText2 = (EditText) changeableView.findViewById(R.id.editText2);
					final TextView textView3 = (TextView) changeableView.findViewById(R.id.textView3);
					
					// The extra label textView3 is shown only for the first PIN user (position 0),
					// the master user.
					if (pos > 0) {
						textView3.setVisibility(View.GONE);
					}
					
					if ((editText1 != null) && (editText2 != null)) {
						// Spinner positions 0 to 3 index pinUsers directly, so the panel's
						// pinUsers array must hold at least four entries.
						final Panel.PinUser pinuser = myApp.currentSelectedPanel.pinUsers[pos];
						editText1.setText(pinuser.name);
						editText2.setText(pinuser.code);
					}
					
					// Caps the user name at 10 characters. The PIN watcher below uses the same
					// pattern with a cap of 4.
					editText1.addTextChangedListener(new TextWatcher() {
						private CharSequence temp; 
						private int editStart;
						private int editEnd;
						
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							// Holds the sequence passed before the change; its length is read
							// after the edit to test the cap.
							temp = s;
						}
			
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
			
						public void afterTextChanged(Editable s) {
							int lengthLimit = 10;
						    editStart = editText1.getSelectionStart();
						    editEnd = editText1.getSelectionEnd();
						    if (temp.length() > lengthLimit) {
						        long temptime = Calendar.getInstance().getTimeInMillis();
						        // Toasts share myApp.toastTime across every watcher and the save
						        // handler, so at most one warning appears per 2000 ms. For
						        // example, a second overflow 1500 ms after the last toast trims
						        // the text silently.
						        if(temptime-myApp.toastTime>2*1000){
						            Toast.makeText(PinSettingsMainActivity.this, R.string.toast_edittext_warning1, Toast.LENGTH_SHORT).show();//提示
						            myApp.toastTime = temptime;
						        }
						        // Removes the character just before the cursor, the one just
						        // typed. With 11 characters and the cursor at 5, delete(4,5) drops
						        // index 4, leaving 10. The trimmed text is then written back.
						        s.delete(editStart - 1,editEnd);
						        int tempSelection = editStart;
						        editText1.setText(s);
						        editText1.setSelection(tempSelection);
						    }
						}
					});
					
					editText2.addTextChangedListener(new TextWatcher() {
						private CharSequence temp; 
						private int editStart;
						private int editEnd;
						
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							temp = s;
						}
			
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
				
						public void afterTextChanged(Editable s) {
							int lengthLimit = 4;
						    editStart = editText2.getSelectionStart();
						    editEnd = editText2.getSelectionEnd();
						    if (temp.length() > lengthLimit) {
						        long temptime = Calendar.getInstance().getTimeInMillis();
						        if(temptime-myApp.toastTime>2*1000){
						        	if (pos == 0)
						        		Toast.makeText(PinSettingsMainActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
						        	else
						        		Toast.makeText(PinSettingsMainActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
						            myApp.toastTime = temptime;
						        }
						        s.delete(editStart - 1,editEnd);
						        int tempSelection = editStart;
						        editText2.setText(s);
						        editText2.setSelection(tempSelection);
						    }
						}
					});
				} else if (pos == 4) { // show sms keyword editText box
					changeableView = inflater.inflate(R.layout.pin_settings_edit_sms_keyword, null);
					linearLayout.addView(changeableView);

					final EditText keywordEditText = (EditText) changeableView.findViewById(R.id.editText1);
					
					if (keywordEditText != null) {
						// The keyword editor is prefilled from the panel and capped at 10
						// characters, matching the 1 to 10 range checked on save.
						keywordEditText.setText(myApp.currentSelectedPanel.keyword);
					}
					
					keywordEditText.addTextChangedListener(new TextWatcher() {
						private CharSequence temp; 
						private int editStart;
						private int editEnd;
						
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							temp = s;
						}
			
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
				
						public void afterTextChanged(Editable s) {
							int lengthLimit = 10;
						    editStart = keywordEditText.getSelectionStart();
						    editEnd = keywordEditText.getSelectionEnd();
						    if (temp.length() > lengthLimit) {
						        long temptime = Calendar.getInstance().getTimeInMillis();
						        if(temptime-myApp.toastTime>2*1000){
					        		Toast.makeText(PinSettingsMainActivity.this, R.string.toast_edittext_warning4, Toast.LENGTH_SHORT).show();
						            myApp.toastTime = temptime;
						        }
						        s.delete(editStart - 1,editEnd);
						        int tempSelection = editStart;
						        keywordEditText.setText(s);
						        keywordEditText.setSelection(tempSelection);
						    }
						}
					});					
				} else if (pos == 5) { // show sms code editText box
					changeableView = inflater.inflate(R.layout.pin_settings_edit_sms_code, null);
					linearLayout.addView(changeableView);

					final EditText codeEditText = (EditText) changeableView.findViewById(R.id.editText1);
					
					if (codeEditText != null) {
						// The SMS code editor is prefilled from the panel and capped at 4
						// characters; save requires exactly 4.
						codeEditText.setText(myApp.currentSelectedPanel.code);
					}
					
					codeEditText.addTextChangedListener(new TextWatcher() {
						private CharSequence temp; 
						private int editStart;
						private int editEnd;
						
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							temp = s;
						}
			
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
				
						public void afterTextChanged(Editable s) {
							int lengthLimit = 4;
						    editStart = codeEditText.getSelectionStart();
						    editEnd = codeEditText.getSelectionEnd();
						    if (temp.length() > lengthLimit) {
						        long temptime = Calendar.getInstance().getTimeInMillis();
						        if(temptime-myApp.toastTime>2*1000){
						        	Toast.makeText(PinSettingsMainActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
						            myApp.toastTime = temptime;
						        }
						        s.delete(editStart - 1,editEnd);
						        int tempSelection = editStart;
						        codeEditText.setText(s);
						        codeEditText.setSelection(tempSelection);
						    }
						}
					});					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated afterwards.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_settings_main_spinner);
		// recreateUI looks up spinner1, so the content view must already be set.
		recreateUI();
		
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(R.string.panel_activity_pin_settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.action_bar_save, menu);
	    return true;
	}
	
	/**
	 * Handles the sync and save action items; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final MyApplication myApp = (MyApplication) getApplication();
		final String phoneNo = myApp.currentSelectedPanel.sim;
		String message = "";
		final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout9);
	    // Handle item selection
	    final int itemId = item.getItemId();
        if (itemId == R.id.menu_sync) {
        	// While another request holds simulateItem, sync does nothing. It is set to
        	// SIMULATE_SYNC_PIN just before syncPanel.
        	if (myApp.simulateItem != MyApplication.SIMULATE_SYNC_NOTHING) {
       	     	return true;
        	}
        		
			// The query is prefixed with the panel's keyword and code, e.g. keyword "ABC" and code
			// "1234" give "ABC 1234 PIN?:".
			message= myApp.currentSelectedPanel.keyword + " " + myApp.currentSelectedPanel.code + " " + "PIN?:";
			// The message is never empty here, so only an empty SIM number stops the sync; in that
			// case simulateItem stays unchanged.
			if ((phoneNo.length() > 0) && (message.length() > 0)) {
				myApp.simulateItem = MyApplication.SIMULATE_SYNC_PIN;
				syncPanel(relativeLayout, phoneNo, message);
			}	        	
        	return true;
        } else if (itemId == R.id.action_bar_save) {
        	final RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout9);
        	final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			// The spinner position chooses both the validation rule and the command sent below.
			final int itemIndex = spinner.getSelectedItemPosition();
			EditText editText1, editText2;
       	
        	// These lookups find the fields of whichever editor is attached; editText2 is null for
        	// the keyword and code editors.
        	editText1 = (EditText) findViewById(R.id.editText1);
        	editText2 = (EditText) findViewById(R.id.editText2);
        	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before validation, so it closes even when the save is
            // rejected.
            if (editText1 != null) {
            	imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        	}
            if (editText2 != null) {
            	imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
        	}

            if (itemIndex == 0) { // master pin user
            	if ((editText1 != null) && (editText2 != null)){
            		// The master user needs a non-empty name and a PIN of exactly 4 characters. A
            		// rejected save returns without sending or changing the panel.
            		if ((editText1.length() == 0) || (editText2.length() != 4)) {
            			final long temptime = Calendar.getInstance().getTimeInMillis();
	        			if (temptime - myApp.toastTime > 2*1000){
	        				Toast.makeText(this, R.string.toast_edittext_warning6, Toast.LENGTH_SHORT).show();
	        				myApp.toastTime = temptime;
	        			}
	        			return true;
	        		}
        		}
        	} else if (itemIndex <= 3) { // other pin users
            	if ((editText1 != null) && (editText2 != null)){
            		// Other PIN users may leave the PIN empty; a non-empty PIN must be exactly 4
            		// characters. Names are not checked.
            		if (editText2.length() != 0)
            			if (editText2.length() != 4) {
            				final long temptime = Calendar.getInstance().getTimeInMillis();
        					if (temptime - myApp.toastTime > 2*1000){
        						Toast.makeText(this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
        						myApp.toastTime = temptime;
        					}
        					return true;
            			}
	        	} 
    		} else if (itemIndex == 4) { // sms keyword
    			// The keyword must be 1 to 10 characters.
    			if ((editText1 != null) && ((editText1.length() > 10) || (editText1.length() < 1))) {
    				final long temptime = Calendar.getInstance().getTimeInMillis();
    				if (temptime - myApp.toastTime > 2*1000){
    					Toast.makeText(this, R.string.toast_edittext_warning4, Toast.LENGTH_SHORT).show();
    					myApp.toastTime = temptime;
    				}
    				return true;
    			}
            } else if (itemIndex == 5) { // sms code
    			// The SMS code must be exactly 4 characters.
    			if ((editText1 != null) && (editText1.length() != 4)) {
    				final long temptime = Calendar.getInstance().getTimeInMillis();
    				if (temptime - myApp.toastTime > 2*1000){
    					Toast.makeText(this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
    					myApp.toastTime = temptime;
    				}
    				return true;
    			}
            }
            
            if (itemIndex <= 3) {
        		final EditText username = (EditText) layout.findViewById(R.id.editText1);
        		final EditText pincode = (EditText) layout.findViewById(R.id.editText2);
				// The command is built with the panel's old keyword and code before they are
				// overwritten. For keyword "ABC", code "1234", position 1, PIN "5678" and name
				// "name", it gives "ABC 1234 PINU:2,5678,name".
				message= myApp.currentSelectedPanel.keyword + " " + myApp.currentSelectedPanel.code + " "
						+ "PINU:" + (itemIndex+1) + "," + pincode.getText() + "," + username.getText();
				// The panel is updated before the send check below, so the local copy changes even
				// when no SMS goes out for an empty SIM number.
				myApp.currentSelectedPanel.pinUsers[itemIndex].code = pincode.getText().toString();
       			myApp.currentSelectedPanel.pinUsers[itemIndex].name = username.getText().toString();
       			// Saving the master user also makes its PIN the panel's SMS code, so later
       			// commands use it as the prefix.
       			if (itemIndex == 0) {
       				myApp.currentSelectedPanel.code = pincode.getText().toString(); // set master code
       			}
        	} else if (itemIndex == 4) {
           		final EditText smskeyword = (EditText) layout.findViewById(R.id.editText1);
				// The old keyword prefixes the message, and the new keyword follows PINK:.
				message= myApp.currentSelectedPanel.keyword + " " + myApp.currentSelectedPanel.code + " " + "PINK:" + smskeyword.getText();
           		myApp.currentSelectedPanel.keyword = smskeyword.getText().toString();
            } else if (itemIndex == 5) {
           		final EditText smscode = (EditText) layout.findViewById(R.id.editText1);
				message= myApp.currentSelectedPanel.keyword + " " + myApp.currentSelectedPanel.code + " " + "PINC:" + smscode.getText();
           		// The old code prefixes the message, and the new code follows PINC:.
           		myApp.currentSelectedPanel.code = smscode.getText().toString();
            }
            
            // If the position matched no branch, message is still empty and nothing is sent.
            if ((phoneNo.length() > 0) && (message.length() > 0)) {
            	sendSMS_Command(layout, phoneNo, message);
            }
        	return true;
        } else {
	        return super.onOptionsItemSelected(item);
	    }
	}
}
