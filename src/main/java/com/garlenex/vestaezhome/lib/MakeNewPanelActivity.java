/*
 * Provides a four-field form for a panel's name, SIM number, SMS code and keyword, used both to
 * create a panel and to edit the one chosen in MainActivity. The shared app.edit_panel_sel decides
 * the mode. An index of 0 or more prefills the fields from app.currentSelectedPanel and saves into
 * app.panels at that index, while -1 starts empty and appends a new Panel. Each field has a
 * watcher that trims input past its length limit, and the save menu item checks all four fields in
 * order before writing the whole panel list to file. Warning toasts on this form share
 * app.toastTime, so at most one appears every two seconds.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class MakeNewPanelActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_new_panel_activity);
		
		final MyApplication app = (MyApplication) getApplication();	
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		
		if (app.edit_panel_sel > -1){
			actionbar.setTitle(R.string.edit_panel_activity_title);
		}else{
			actionbar.setTitle(R.string.make_new_panel_activity_title);
		}
		
		// edittext1
		final EditText panelNameET = (EditText)findViewById(R.id.editText1);
		if (app.edit_panel_sel > -1){
			// Edit mode reads from currentSelectedPanel, while save writes to
			// app.panels.get(edit_panel_sel). MainActivity sets both from the same tapped row, so
			// they refer to the same panel.
			panelNameET.setText(app.currentSelectedPanel.name);
		}
		
		// Limits the name to 20 characters. Once the text exceeds 20, the character just before
		// the cursor is deleted, the trimmed text is set back and the cursor position is restored.
		// For example, typing a 21st character at the end leaves the cursor at 21, so delete(20,
		// 21) removes exactly that character.
		panelNameET.addTextChangedListener(new TextWatcher() {
		    private CharSequence temp;
		    private int editStart ;
		    private int editEnd ;
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        temp = s;
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        editStart = panelNameET.getSelectionStart();
		        editEnd = panelNameET.getSelectionEnd();
		        if (temp.length() > 20) {
		        	long currT = Calendar.getInstance().getTimeInMillis();
					// Toast throttle example: with toastTime at 10000, a breach at 11500 shows
					// nothing because 1500 is not over 2000. A breach at 12001 shows the toast and
					// stores 12001. The trimming below runs in both cases.
					if((currT - app.toastTime) > 2000L){
			        	Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning9, Toast.LENGTH_SHORT).show();
			        	app.toastTime = currT;
					}
		            // Deletes from one before the selection start up to the selection end. When
		            // the selection is collapsed just after the typed character, that is the
		            // single character just typed.
		            s.delete(editStart - 1, editEnd);
		            int tempSelection = editStart;
		            panelNameET.setText(s);
		            panelNameET.setSelection(tempSelection);
		        }
		    }
		});
		
		// edittext2
		final EditText phoneET = (EditText)findViewById(R.id.editText2);
		if (app.edit_panel_sel > -1){
			phoneET.setText(app.currentSelectedPanel.sim);
		}
		
		// Uses the same trimming scheme as the name field, with a 20-character limit and its own
		// warning text.
		phoneET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = phoneET.getSelectionStart();
		        editEnd = phoneET.getSelectionEnd();
		        
		        if (temp.length() > 20) {
		        	long currT = Calendar.getInstance().getTimeInMillis();
					if((currT - app.toastTime) > 2000L){
			        	Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning7, Toast.LENGTH_SHORT).show();
			        	app.toastTime = currT;
					}
					
		            s.delete(editStart - 1, editEnd);
		            int tempSelection = editStart;
		            phoneET.setText(s);
		            phoneET.setSelection(tempSelection);
		        }	        
			}
		});
		
		// edittext3
		final EditText smsCodeET = (EditText)findViewById(R.id.editText3);
		if (app.edit_panel_sel > -1){
			smsCodeET.setText(app.currentSelectedPanel.code);
		}
		
		// Caps the SMS code at 4 characters, matching the exact length of 4 that the save check
		// requires. A fifth digit typed at the end is removed by delete(4, 5).
		smsCodeET.addTextChangedListener(new TextWatcher() {
		    private CharSequence temp;
		    private int editStart ;
		    private int editEnd ;
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        temp = s;
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        editStart = smsCodeET.getSelectionStart();
		        editEnd = smsCodeET.getSelectionEnd();
		        if (temp.length() > 4) {
		        	long currT = Calendar.getInstance().getTimeInMillis();
					if((currT - app.toastTime) > 2000L){
			        	Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
			        	app.toastTime = currT;
					}
		            s.delete(editStart - 1, editEnd);
		            int tempSelection = editStart;
		            smsCodeET.setText(s);
		            smsCodeET.setSelection(tempSelection);
		        }
		    }
		});
		
		// edittext4
		final EditText smsKeywordET = (EditText)findViewById(R.id.editText4);
		if (app.edit_panel_sel > -1){
			smsKeywordET.setText(app.currentSelectedPanel.keyword);
		}	
		
		// Caps the keyword at 10 characters, the same upper bound that the save check applies.
		smsKeywordET.addTextChangedListener(new TextWatcher() {
		    private CharSequence temp;
		    private int editStart ;
		    private int editEnd ;
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        temp = s;
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        editStart = smsKeywordET.getSelectionStart();
		        editEnd = smsKeywordET.getSelectionEnd();
		        if (temp.length() > 10) {
		        	long currT = Calendar.getInstance().getTimeInMillis();
					if((currT - app.toastTime) > 2000L){
			        	Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning4, Toast.LENGTH_SHORT).show();
			        	app.toastTime = currT;
					}
		            s.delete(editStart - 1, editEnd);
		            int tempSelection = editStart;
		            smsKeywordET.setText(s);
		            smsKeywordET.setSelection(tempSelection);
		        }
		    }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.make_new_panel, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		
		if (item.getItemId() == R.id.action_bar_save) {
			MyApplication app = (MyApplication) getApplication();	
			
			EditText nameEditText = (EditText) findViewById(R.id.editText1);
			EditText simEditText = (EditText) findViewById(R.id.editText2);
			EditText smsCodeEditText = (EditText) findViewById(R.id.editText3);
			EditText keywordEditText = (EditText) findViewById(R.id.editText4);
			
			// The keyboard is hidden before validation, so it closes even when the save is
			// rejected.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (nameEditText != null) {
			    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			}
			if (simEditText != null) {
			    imm.hideSoftInputFromWindow(simEditText.getWindowToken(), 0);
			}
			if (smsCodeEditText != null) {
			    imm.hideSoftInputFromWindow(smsCodeEditText.getWindowToken(), 0);
			}
			if (keywordEditText != null) {
			    imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
			}

			// The checks stop at the first failing field, in the order name, SIM, code, keyword.
			// Each failure shows that field's throttled warning and returns true without changing
			// app.panels, which leaves the user on the form.
			if (nameEditText.length() == 0) {
				long currT = Calendar.getInstance().getTimeInMillis();
				if((currT - app.toastTime) > 2000L){
					Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning10, Toast.LENGTH_SHORT).show();
					app.toastTime = currT;
				}
				consumed = true;
			}else if (simEditText.length() == 0) {
				long currT = Calendar.getInstance().getTimeInMillis();
				if((currT - app.toastTime) > 2000L){
					Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning11, Toast.LENGTH_SHORT).show();
					app.toastTime = currT;
				}
				consumed = true;
			}else if (smsCodeEditText.length() != 4) {
				long currT = Calendar.getInstance().getTimeInMillis();
				if((currT - app.toastTime) > 2000L){
					Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
					app.toastTime = currT;
				}
				consumed = true;
			} else if (keywordEditText.length() < 1 || keywordEditText.length() > 10) {
				long currT = Calendar.getInstance().getTimeInMillis();
				if((currT - app.toastTime) > 2000L){
					Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning4, Toast.LENGTH_SHORT).show();
					app.toastTime = currT;
				}
				consumed = true;
			}else{
				// Editing changes the existing Panel's fields in place at edit_panel_sel, so the
				// list keeps its size and order, and then returns to PanelActivity. Creating
				// appends the new panel at the end and returns to MainActivity.
				if (app.edit_panel_sel > -1){
					app.panels.get(app.edit_panel_sel).name = nameEditText.getText().toString();
					app.panels.get(app.edit_panel_sel).sim  = simEditText.getText().toString();
					app.panels.get(app.edit_panel_sel).code = smsCodeEditText.getText().toString();
					app.panels.get(app.edit_panel_sel).keyword = keywordEditText.getText().toString();
					
					Intent myIntent = new Intent(MakeNewPanelActivity.this, PanelActivity.class);
					// If an instance of the target is already in the task, FLAG_ACTIVITY_CLEAR_TOP
					// returns to it and finishes the activities above it, including this form,
					// instead of stacking another copy.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MakeNewPanelActivity.this.startActivity(myIntent);
				}else{
					Panel panel = new Panel();
					
					panel.name = nameEditText.getText().toString();
					panel.sim  = simEditText.getText().toString();
					panel.code = smsCodeEditText.getText().toString();
					panel.keyword = keywordEditText.getText().toString();
					
					app.panels.add(panel);
					Intent myIntent = new Intent(MakeNewPanelActivity.this, MainActivity.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MakeNewPanelActivity.this.startActivity(myIntent);
				}
				
				// persistence panels to file
				LocalPersistence.writeObjectToFile(MakeNewPanelActivity.this, app.panels, MyApplication.OBJECT_FILE_PANELS);
				
				// The list is written to file in both the edit and the create case. startActivity
				// only queues the launch, so the write and this toast still run before this method
				// returns.
				Toast t = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.saved), Toast.LENGTH_SHORT);
				t.show();
				consumed = true;
			}
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
}
