/*
 * Shows device editors for the application's currently selected panel and turns the user's choices
 * into SMS command strings. A top spinner picks one of four editors; each pick removes the
 * previous editor from the container, inflates the new one, wires its spinners and records the
 * pick in selectedEditorIndex. The save action reads the controls of the editor that is showing
 * and builds a command prefixed by the panel's keyword and code. The sync menu items and the
 * delete button send query or delete commands, and both only start when the shared simulateItem
 * flag is SIMULATE_SYNC_NOTHING. onPause releases the shared blockUI flag.
 */
package com.garlenex.vestaezhome.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * Builds on SMS_Activity, whose sendSMS_Command and syncPanel carry the commands built here; the
 * state it reads and writes lives on MyApplication, mostly currentSelectedPanel.
 */
public class DeviceSettingsMainActivity extends SMS_Activity {

	/**
	 * The editor now in the container. It is kept so the next spinner pick can remove it first,
	 * and so handlers can look up controls inside it rather than across the activity, where the
	 * top spinner also has the id spinner1.
	 */
	private View changeableView;
	/**
	 * Position last picked in the top spinner; onOptionsItemSelected uses it to choose which
	 * command to build on save. It starts at 0, which matches the spinner's first item.
	 */
	private int selectedEditorIndex = 0;
	
	@Override
	protected void onPause() {
	    super.onPause();
        // blockUI and originatorActivity live on the application object, so they outlast this
        // activity and can be set by another one.
        final MyApplication app = (MyApplication)getApplication();

        if (app.blockUI == true) {
        	if (app.originatorActivity != null) {
        		// The flag is cleared before smsUIDone is called, so a later onPause with the flag
        		// already false does not call smsUIDone a second time.
        		app.blockUI = false;
        		app.originatorActivity.smsUIDone();
        	}
        }
	}		
	
	@Override
	public void recreateUI()
	{
		final MyApplication app = (MyApplication)getApplication();
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		
		// The top spinner's items come from a string array; positions 0 to 3 each choose an editor
		// below, and any other position leaves the container empty after the old editor is
		// removed.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.device_settings_spinner_menu_array, R.layout.main_menu_spinner_textview);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				
				selectedEditorIndex = position;

				// Each pick replaces the container's content. Removing the old editor first keeps
				// only one editor present at a time.
				LinearLayout container = (LinearLayout) findViewById(R.id.linearLayout9);
				LayoutInflater inflater;
				inflater = LayoutInflater.from(DeviceSettingsMainActivity.this);

				if (changeableView != null) {
					container.removeView(changeableView);
				}
				if (position == 0) {
					// Inflating with a null parent means the layout's root parameters are not
					// applied; addView then gives the view the container's default layout
					// parameters.
					changeableView = inflater.inflate(R.layout.device_settings_edit_device, null);
					container.addView(changeableView);
					Button delete = (Button)changeableView.findViewById(R.id.button1);
					delete.setBackgroundResource(android.R.drawable.btn_default);
					delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Delete does anything only while simulateItem is SIMULATE_SYNC_NOTHING.
							// Confirming sets it to SIMULATE_SYNC_DEVICE_DELETE, which blocks
							// further deletes and syncs until something resets it.
							if (app.simulateItem == MyApplication.SIMULATE_SYNC_NOTHING) {
								AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingsMainActivity.this);
								builder.setMessage(R.string.delete_device_sure)
								.setPositiveButton(R.string.delete_panel_yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_DELETE;
										// This lookup goes through changeableView because the
										// activity's top spinner also uses the id spinner1.
										Spinner spinner = (Spinner) changeableView.findViewById(R.id.spinner1);

										RelativeLayout root = (RelativeLayout)findViewById(R.id.RelativeLayout9);
										// The zone spinner's item text is sent as is; an item "4"
										// gives the command suffix "DEVD:4".
										String deviceIndex = (String)spinner.getSelectedItem();
										String sim = app.currentSelectedPanel.sim;
										String code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "DEVD:" + deviceIndex;
										// The local entry is picked by the spinner's position,
										// while save picks it by the item text minus one. The two
										// agree only when each item's text is its position plus
										// one.
										Panel.DeviceSettings settings = app.currentSelectedPanel.deviceSettings[spinner.getSelectedItemPosition()];
										settings.init();
										// code always holds the keyword, code and DEVD parts
										// joined by spaces, so the SMS is skipped here only when
										// the panel has no sim. simulateItem and init have already
										// been applied by then.
										if (sim.length() > 0 && code.length() > 0) {
											sendSMS_Command(root, sim, code);
										}
									}
								})
								.setNegativeButton(R.string.delete_panel_no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
								Dialog d = builder.create();
								d.show();
							}
						}
					});
					
					// Zone spinner of the device editor. Picking a zone fills the name field,
					// attribute spinner and type label from deviceSettings at that position, so
					// that array must have at least as many entries as the zone list.
					Spinner typeSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
					ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_zone_array, R.layout.spinner_textview);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					typeSpinner.setAdapter(typeAdapter);
					typeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
							// These lookups search the whole activity, and they reach the editor's
							// controls because the editor has already been added to the container.
							EditText editText = (EditText)findViewById(R.id.editText1);
							Spinner spinner = (Spinner)findViewById(R.id.spinner2);
							editText.setText(app.currentSelectedPanel.deviceSettings[position].name);
							// attribute must hold a decimal integer within the attribute spinner's
							// range; it is used directly as that spinner's selection.
							int sindex = Integer.valueOf(app.currentSelectedPanel.deviceSettings[position].attribute);
							spinner.setSelection(sindex);
							
							TextView typeText = (TextView)findViewById(R.id.textView5);
							// The stored type is matched as text: "" shows the unknown label, and
							// "0" to "24" each show their own label. Any other value sets no text,
							// so the label keeps whatever the previous zone showed.
							String mytype = app.currentSelectedPanel.deviceSettings[position].type;
							if (mytype.equalsIgnoreCase("")) {
								typeText.setText(R.string.device_settings_unknown);
							}
							else if (mytype.equalsIgnoreCase("0")) {
								typeText.setText(R.string.device_settings_type_0);
							}
							else if (mytype.equalsIgnoreCase("1")) {
								typeText.setText(R.string.device_settings_type_1);
							}
							else if (mytype.equalsIgnoreCase("2")) {
								typeText.setText(R.string.device_settings_type_2);
							}
							else if (mytype.equalsIgnoreCase("3")) {
								typeText.setText(R.string.device_settings_type_3);
							}
							else if (mytype.equalsIgnoreCase("4")) {
								typeText.setText(R.string.device_settings_type_4);
							}
							else if (mytype.equalsIgnoreCase("5")) {
								typeText.setText(R.string.device_settings_type_5);
							}
							else if (mytype.equalsIgnoreCase("6")) {
								typeText.setText(R.string.device_settings_type_6);
							}
							else if (mytype.equalsIgnoreCase("7")) {
								typeText.setText(R.string.device_settings_type_7);
							}
							else if (mytype.equalsIgnoreCase("8")) {
								typeText.setText(R.string.device_settings_type_8);
							}
							else if (mytype.equalsIgnoreCase("9")) {
								typeText.setText(R.string.device_settings_type_9);
							}
							else if (mytype.equalsIgnoreCase("10")) {
								typeText.setText(R.string.device_settings_type_10);
							}
							else if (mytype.equalsIgnoreCase("11")) {
								typeText.setText(R.string.device_settings_type_11);
							}
							else if (mytype.equalsIgnoreCase("12")) {
								typeText.setText(R.string.device_settings_type_12);
							}
							else if (mytype.equalsIgnoreCase("13")) {
								typeText.setText(R.string.device_settings_type_13);
							}
							else if (mytype.equalsIgnoreCase("14")) {
								typeText.setText(R.string.device_settings_type_14);
							}
							else if (mytype.equalsIgnoreCase("15")) {
								typeText.setText(R.string.device_settings_type_15);
							}
							else if (mytype.equalsIgnoreCase("16")) {
								typeText.setText(R.string.device_settings_type_16);
							}
							else if (mytype.equalsIgnoreCase("17")) {
								typeText.setText(R.string.device_settings_type_17);
							}
							else if (mytype.equalsIgnoreCase("18")) {
								typeText.setText(R.string.device_settings_type_18);
							}
							else if (mytype.equalsIgnoreCase("19")) {
								typeText.setText(R.string.device_settings_type_19);
							}
							else if (mytype.equalsIgnoreCase("20")) {
								typeText.setText(R.string.device_settings_type_20);
							}
							else if (mytype.equalsIgnoreCase("21")) {
								typeText.setText(R.string.device_settings_type_21);
							}
							else if (mytype.equalsIgnoreCase("22")) {
								typeText.setText(R.string.device_settings_type_22);
							}
							else if (mytype.equalsIgnoreCase("23")) {
								typeText.setText(R.string.device_settings_type_23);
							}
							else if (mytype.equalsIgnoreCase("24")) {
								typeText.setText(R.string.device_settings_type_24);
							}
						}
						public void onNothingSelected(AdapterView<?> adapterView) {
							
						}
			        });
					
					// The attribute spinner needs no listener action; its position is read only
					// when saving.
					Spinner eventsSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
					ArrayAdapter<CharSequence> eventsAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_attribute_array, R.layout.spinner_textview);
					eventsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					eventsSpinner.setAdapter(eventsAdapter);
					eventsSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						}
						public void onNothingSelected(AdapterView<?> adapterView) {	
						}
			        });
					
					// Limits the device name to 10 characters by removing the character just
					// typed.
					final EditText et = (EditText)findViewById(R.id.editText1);
	                et.addTextChangedListener(new TextWatcher() {
	                    private int editStart;
	                    private int editEnd;
	                    private CharSequence temp;
	                    
	                    
	                    @Override
	                    public void beforeTextChanged(CharSequence s, int start, int count,
	                            int after) {
	                        temp = s;
	                    }

	                    @Override
	                    public void onTextChanged(CharSequence s, int start, int before,
	                            int count) {
	                    
	                    }

	                    @Override
	                    public void afterTextChanged(Editable s) {
	                        editStart = et.getSelectionStart();
	                        editEnd = et.getSelectionEnd();
	                        // The character count is taken from temp, the sequence recorded in
	                        // beforeTextChanged.
	                        if (temp.length() > 10) {
	                        	long currentTime = Calendar.getInstance().getTimeInMillis();
                                // app.toastTime is shared, so the warning shows at most once per
                                // 2000 ms across the app. For example, with toastTime 10000 and
                                // now 11500 the gap is 1500, so no toast appears, but the
                                // character is still removed.
                                if ((currentTime - app.toastTime) > 2000) {
                                    Toast msg = Toast.makeText(DeviceSettingsMainActivity.this, R.string.toast_edittext_warning8, Toast.LENGTH_SHORT);
                                    msg.show();   
                                    app.toastTime = currentTime;
                                }
	                            s.delete(editStart - 1, editEnd);
	                            // setText resets the cursor, so the saved start position is put
	                            // back afterwards.
	                            int tempSelection = editStart;
	                            et.setText(s);
	                            et.setSelection(tempSelection);
	                        }
	                    }
	                });
				}
				else if (position == 1) {
					// Siren editor. Its first spinner uses the enable-rule array, and its second
					// spinner picks the siren attribute.
					changeableView = inflater.inflate(R.layout.device_settings_siren_control, null);
					container.addView(changeableView);
					Spinner syncSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
					ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.ha_settings_spinner_enablerule_array, R.layout.spinner_textview);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					syncSpinner.setAdapter(typeAdapter);
					
					Spinner eventsSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
					ArrayAdapter<CharSequence> eventsAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_siren_attribute_array, R.layout.spinner_textview);
					eventsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					eventsSpinner.setAdapter(eventsAdapter);
					
					eventsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
							Spinner syncSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
							TextView textView = (TextView)changeableView.findViewById(R.id.textView2);
							// Attribute position 3 hides the first spinner and its label. Save
							// still reads that spinner's position for the SRTX command.
							if (position == 3) {
								syncSpinner.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
							}
							else {
								syncSpinner.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
							}
						}
						public void onNothingSelected(AdapterView<?> adapterView) {	
						}
					});
					
				}
				else if (position == 2) {
					// PSS editor. The channel spinner's item text and the action spinner's
					// position are both read on save; no listeners are needed.
					changeableView = inflater.inflate(R.layout.device_settings_pss_control, null);
					container.addView(changeableView);
					Spinner syncSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
					ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_pss_channel_array, R.layout.spinner_textview);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					syncSpinner.setAdapter(typeAdapter);

					Spinner eventsSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
					ArrayAdapter<CharSequence> eventsAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_pss_action_array, R.layout.spinner_textview);
					eventsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					eventsSpinner.setAdapter(eventsAdapter);
				}
				else if (position == 3) {
					// Image editor, with an area spinner and a zone spinner. Save sends both
					// positions plus one.
					changeableView = inflater.inflate(R.layout.device_settings_capture_image, null);
					container.addView(changeableView);
					Spinner syncSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
					ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_area, R.layout.spinner_textview);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					syncSpinner.setAdapter(typeAdapter);

					Spinner eventsSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
					ArrayAdapter<CharSequence> eventsAdapter = ArrayAdapter.createFromResource(DeviceSettingsMainActivity.this, R.array.device_settings_spinner_zone_array, R.layout.spinner_textview);
					eventsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					eventsSpinner.setAdapter(eventsAdapter);
					
					eventsSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						}
						public void onNothingSelected(AdapterView<?> adapterView) {	
						}
			        });
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so the inflated views and the
		// action bar use it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_settings_main_activity);

		// recreateUI looks views up by id, so it has to run after setContentView.
		recreateUI();
		
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(R.string.panel_activity_device_settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_device_sync, menu);
		// Returning true makes the inflated sync menu show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        final MyApplication app = (MyApplication)this.getApplication();
    	String sim = app.currentSelectedPanel.sim;
    	String code = "";
    	
    	RelativeLayout root = (RelativeLayout)findViewById(R.id.RelativeLayout9);
    	String command = "";
    	// Handle item selection
    	int itemId = item.getItemId();
        // Six sync items each query one device; any other item falls to the branches below.
        if (itemId == R.id.menu_sync_device_1 || itemId == R.id.menu_sync_device_2
        		|| itemId == R.id.menu_sync_device_3 || itemId == R.id.menu_sync_device_4
        		|| itemId == R.id.menu_sync_device_5 || itemId == R.id.menu_sync_device_6) {
				// While another sync or delete is still marked in simulateItem, the tap is
				// consumed and nothing is sent.
				if (app.simulateItem != MyApplication.SIMULATE_SYNC_NOTHING) {
					return true;
				}
				
	    	    // Each sync item n sends "DEV?:n" and sets simulateItem to SIMULATE_SYNC_DEVICE_n.
	    	    if (item.getItemId() == R.id.menu_sync_device_1) {
	    	    	command = "DEV?:1";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_1;
	    	    }
	    	    if (item.getItemId() == R.id.menu_sync_device_2) {
	    	    	command = "DEV?:2";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_2;
	    	    }
	    	    if (item.getItemId() == R.id.menu_sync_device_3) {
	    	    	command = "DEV?:3";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_3;
	    	    }
	    	    if (item.getItemId() == R.id.menu_sync_device_4) {
	    	    	command = "DEV?:4";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_4;
	    	    }
	    	    if (item.getItemId() == R.id.menu_sync_device_5) {
	    	    	command = "DEV?:5";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_5;
	    	    }
	    	    if (item.getItemId() == R.id.menu_sync_device_6) {
	    	    	command = "DEV?:6";
	    	    	app.simulateItem = MyApplication.SIMULATE_SYNC_DEVICE_6;
	    	    }

	    		// For example, keyword "K", code "1234" and item 3 give "K 1234 DEV?:3". This
	    		// string is never empty, so only an empty sim stops syncPanel.
	    		code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + command;
	    		if (sim.length() > 0 && code.length() > 0) {
	    			syncPanel(root, sim, code);
	    		}
        }
        else if (itemId == R.id.action_bar_save) {
        		// Each editor's controls are read from the view with id RelativeLayout_changeable.
        		RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout_changeable);
        		if (selectedEditorIndex == 0) {
    				EditText et = (EditText) findViewById(R.id.editText1);
    				// The soft keyboard is hidden before the name is read and the command is sent.
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        			
        			String zptName = et.getText().toString();
        			Spinner zoneType = (Spinner) layout.findViewById(R.id.spinner1);
        			Spinner eventsSpinner = (Spinner) layout.findViewById(R.id.spinner2);
    				int eventsSpinnerSelectedIndex = eventsSpinner.getSelectedItemPosition();
    				String eventsSpinnerSelectedString = String.valueOf(eventsSpinnerSelectedIndex);
        			String zone = (String)zoneType.getSelectedItem();
        			// The zone item text must parse as an integer starting at 1; a zone "3" writes
        			// to deviceSettings[2].
        			int index = Integer.valueOf(zone) - 1;
        			// The local model is updated before, and apart from, the SMS, so the new name
        			// and attribute stay even when sim is empty.
        			app.currentSelectedPanel.deviceSettings[index].name = zptName;
        			app.currentSelectedPanel.deviceSettings[index].attribute = eventsSpinnerSelectedString;

        			// For zone "3", attribute position 2 and name "Door", the command is
        			// "DEVE:3,2,Door".
        			command = "DEVE:" + zone + "," + eventsSpinnerSelectedString + "," + zptName;
        			code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + command;
        		}
        		else if (selectedEditorIndex == 1) {
        			Spinner syncSpinner = (Spinner) layout.findViewById(R.id.spinner1);
        			String index = String.valueOf(syncSpinner.getSelectedItemPosition());
        			
	    			Spinner eventsSpinner = (Spinner) layout.findViewById(R.id.spinner2);
	    			int eventsSpinnerSelectedIndex = eventsSpinner.getSelectedItemPosition();
	    			String eventsSpinnerSelectedString = "";
	    			// Attribute positions 0 to 3 map to the letters T, C, E and L. For position 1
	    			// with the first spinner at 2, the command is "SRTX:C,2".
	    			if (eventsSpinnerSelectedIndex == 0) {
	    				eventsSpinnerSelectedString = "T";
	    			}
	    			else if (eventsSpinnerSelectedIndex == 1) {
	    				eventsSpinnerSelectedString = "C";
	    			}
	    			else if (eventsSpinnerSelectedIndex == 2) {
	    				eventsSpinnerSelectedString = "E";
	    			}
	    			else if (eventsSpinnerSelectedIndex == 3) {
	    				eventsSpinnerSelectedString = "L";
	    			}

	    			command = "SRTX:" + eventsSpinnerSelectedString + "," + index;
	    			code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + command;
        		}
        		else if (selectedEditorIndex == 2) {
        			Spinner channelSpinner = (Spinner) layout.findViewById(R.id.spinner1);
        			String channel = (String)channelSpinner.getSelectedItem();
	    			Spinner eventsSpinner = (Spinner) layout.findViewById(R.id.spinner2);
	    			int eventsSpinnerSelectedIndex = eventsSpinner.getSelectedItemPosition();
	    			String eventsSpinnerSelectedString = "";
	    			// Action positions 0, 1 and 2 map to "1", "0" and "L". The channel is the item
	    			// text, so channel "2" with position 1 gives "PSSX:2,0".
	    			if (eventsSpinnerSelectedIndex == 0) {
	    				eventsSpinnerSelectedString = "1";
	    			}
	    			else if (eventsSpinnerSelectedIndex == 1) {
	    				eventsSpinnerSelectedString = "0";
	    			}
	    			else if (eventsSpinnerSelectedIndex == 2) {
	    				eventsSpinnerSelectedString = "L";
	    			}

	    			command = "PSSX:" + channel + "," + eventsSpinnerSelectedString;
	    			code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + command;
        		}
        		else if (selectedEditorIndex == 3) {
        			Spinner areaSpinner = (Spinner) layout.findViewById(R.id.spinner1);
        			// Both positions are shifted to start at 1. Area position 0 and zone position
        			// 4 give "RQMD:1,5".
        			int area = areaSpinner.getSelectedItemPosition() + 1;
        			
        			Spinner eventsSpinner = (Spinner) layout.findViewById(R.id.spinner2);
        			int zone = eventsSpinner.getSelectedItemPosition() + 1;

	    			command = "RQMD:" + area +"," + zone;
	    			code = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + command;
        		}

    			// If selectedEditorIndex is outside 0 to 3, code stays empty and nothing
    			// is sent.
    			if (sim.length() > 0 && code.length() > 0) {
    				sendSMS_Command(root, sim, code);
    			}
                // Save is reported as handled even when no command was sent.
                return true;
        }
        else {
                // Items not handled here, such as home or others the superclass knows, go to the
                // superclass.
                return super.onOptionsItemSelected(item);
        }
    	
		return true;
	}	
}
