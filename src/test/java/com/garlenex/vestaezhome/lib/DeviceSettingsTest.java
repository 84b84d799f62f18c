/*
 * Robolectric checks of the device settings screen, reached from the panel screen's Button04. Its
 * top spinner picks a section, and the section's editor (RelativeLayout_changeable) holds the
 * spinners and the name field. Each check picks editor values and compares the command saved: DEVE
 * and DEVD for devices, SRTX for the siren, PSSX for PSS control, RQMD for image capture, and DEV?
 * for sync.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceSettingsTest extends AppTestBase {

	@Test
	public void editDeviceSendsDeve() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		// A device with no stored type shows the unknown text.
		assertEquals(devices.getString(R.string.device_settings_unknown), text(devices, R.id.textView5));
		// Spinner positions are zero-based, so position 4 is device 5 in the command.
		choose(devices, R.id.spinner1, 4);
		choose(devices, R.id.spinner2, 2);
		EditText name = (EditText) devices.findViewById(R.id.editText1);
		name.setText("Hall");
		name.setSelection(4);
		// Typing stops at ten characters, so "Hall" plus seven digits keeps only "Hall123456".
		for (char c : "1234567".toCharArray())
			name.append(String.valueOf(c));
		assertEquals("Hall123456", name.getText().toString());
		// Resets the name so the saved command carries plain "Hall".
		name.setText("Hall");
		assertEquals("PROG 1234 DEVE:5,2,Hall", save(devices));
		assertEquals("Hall", app().currentSelectedPanel.deviceSettings[4].name);
		assertEquals("2", app().currentSelectedPanel.deviceSettings[4].attribute);
	}

	@Test
	public void deleteDeviceSendsDevdAndRebuildsTheScreenOnceSent() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		// Gives device 5 a name so that its clearing by the delete can be seen.
		app().currentSelectedPanel.deviceSettings[4].name = "Hall";
		choose(devices, R.id.spinner1, 4);
		// The delete button asks first; the dialog's positive button confirms.
		devices.findViewById(R.id.button1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("PROG 1234 DEVD:5", lastSms());
		// The model is cleared as soon as DEVD is sent, before any send result.
		assertEquals("", app().currentSelectedPanel.deviceSettings[4].name);

		// The editor is kept so the check below can see it replaced once the send succeeds.
		View editor = devices.findViewById(R.id.RelativeLayout_changeable);
		sendResult(Activity.RESULT_OK);
		assertNotSame(editor, devices.findViewById(R.id.RelativeLayout_changeable));
		// The rebuilt editor starts again at the first device.
		assertEquals(0, editorSpinner(devices, R.id.spinner1).getSelectedItemPosition());
	}

	@Test
	public void sirenSendsSrtxAndItsLastAttributeHidesSync() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		pick(devices, 1);
		// In the siren section spinner2 gives the letter: position 1 sends C and position 3 sends
		// L.
		choose(devices, R.id.spinner2, 1);
		choose(devices, R.id.spinner1, 1);
		assertEquals("PROG 1234 SRTX:C,1", save(devices));

		choose(devices, R.id.spinner2, 3);
		// The last attribute hides textView2.
		assertEquals(View.GONE, devices.findViewById(R.id.textView2).getVisibility());
		assertEquals("PROG 1234 SRTX:L,1", save(devices));
	}

	@Test
	public void pssControlSendsPssx() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		pick(devices, 2);
		choose(devices, R.id.spinner1, 1);
		// spinner1 position 1 becomes channel 2, and spinner2 position 2 becomes L.
		choose(devices, R.id.spinner2, 2);
		assertEquals("PROG 1234 PSSX:2,L", save(devices));
	}

	@Test
	public void captureImageSendsRqmd() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		pick(devices, 3);
		// spinner2 position 4 is sent as 5.
		choose(devices, R.id.spinner2, 4);
		assertEquals("PROG 1234 RQMD:1,5", save(devices));
	}

	@Test
	public void syncReplySetsTheDevicesAndTheEditorShowsThem() throws Exception {
		DeviceSettingsMainActivity devices = openSettings(R.id.Button04);
		shadowOf(devices).clickMenuItem(R.id.menu_sync_device_1);
		assertEquals("PROG 1234 DEV?:1", lastSms());
		// The reply gives the group and a count, then one tuple per device; each tuple's second
		// field picks the type text and its third field sets spinner2.
		reply("PROG 1234 Confirmed DEV?:1,6,(1,1,0,Front),(2,3,2,Hall)");
		assertEquals("Front", text(devices, R.id.editText1));
		assertEquals(devices.getString(R.string.device_settings_type_1), text(devices, R.id.textView5));

		choose(devices, R.id.spinner1, 1);
		assertEquals("Hall", text(devices, R.id.editText1));
		assertEquals(2, editorSpinner(devices, R.id.spinner2).getSelectedItemPosition());
		assertEquals(devices.getString(R.string.device_settings_type_3), text(devices, R.id.textView5));

		shadowOf(devices).clickMenuItem(R.id.menu_sync_device_6);
		// Each sync menu item asks for its own group number.
		assertEquals("PROG 1234 DEV?:6", lastSms());
	}
}
