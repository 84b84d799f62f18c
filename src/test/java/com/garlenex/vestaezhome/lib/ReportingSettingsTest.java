/*
 * Drives the reporting settings screen opened from Button03 and checks what each save sends by
 * SMS, how the type choice enables or hides the other fields, and how sync replies fill the
 * panel's slot array. The fill helper types the phone and account, picks the type and then idles,
 * so listeners react before each test reads views or saves.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportingSettingsTest extends AppTestBase {

	static void fill(Activity screen, String phone, int type, String account) {
		type(screen, R.id.editText1, phone);
		editorSpinner(screen, R.id.spinner1).setSelection(type);
		type(screen, R.id.editText4, account);
		idle();
	}

	@Test
	public void savingASlotSendsRptn() throws Exception {
		ReportingSettingsMainActivity reporting = openSettings(R.id.Button03);
		fill(reporting, "0123456", 0, "");
		// Slot 1 with type position 0 gives "S", and the empty account leaves the phone bare.
		assertEquals("PROG 1234 RPTN:1,0123456,S,A", save(reporting));

		pick(reporting, 1);
		fill(reporting, "0987654", 2, "55");
		// Picking index 1 edits slot number 2. The account "55" is joined to the phone with "@",
		// and type position 2 gives "C", which is also kept at index 1 of the panel's slots.
		assertEquals("PROG 1234 RPTN:2,55@0987654,C,A", save(reporting));
		assertEquals("C", app().currentSelectedPanel.reportingSettings[1].type);
	}

	@Test
	public void typeDecidesEventsAndAccountAndTheirChecks() throws Exception {
		ReportingSettingsMainActivity reporting = openSettings(R.id.Button03);
		fill(reporting, "0123456", 1, "");
		// Type position 1 disables the events spinner and hides the account field, while position
		// 3 enables and shows both.
		assertFalse(editorSpinner(reporting, R.id.spinner2).isEnabled());
		assertEquals(View.INVISIBLE, reporting.findViewById(R.id.editText4).getVisibility());
		fill(reporting, "0123456", 3, "");
		assertTrue(editorSpinner(reporting, R.id.spinner2).isEnabled());
		assertEquals(View.VISIBLE, reporting.findViewById(R.id.editText4).getVisibility());

		// A save with type 3 and no account gives warning13, and a save with an empty phone gives
		// warning12. Neither sends an SMS.
		shadowOf(reporting).clickMenuItem(R.id.action_bar_save);
		assertEquals(reporting.getString(R.string.toast_edittext_warning13), ShadowToast.getTextOfLatestToast());
		fill(reporting, "", 0, "");
		shadowOf(reporting).clickMenuItem(R.id.action_bar_save);
		assertEquals(reporting.getString(R.string.toast_edittext_warning12), ShadowToast.getTextOfLatestToast());
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void syncFillsTheSlotsOfEachPart() throws Exception {
		ReportingSettingsMainActivity reporting = openSettings(R.id.Button03);
		shadowOf(reporting).clickMenuItem(R.id.menu_sync_reporting_1);
		assertEquals("PROG 1234 RPT?:1", lastSms());
		// The reply holds three slot tuples. The first fills the editors, and the rest land only
		// in the slot array.
		reply("PROG 1234 Confirmed RPT?:1,2,(1,55@0123,C,A),(2,0456,V,X),(3,0789,S,S)");
		assertEquals("0123", text(reporting, R.id.editText1));
		assertEquals("55", text(reporting, R.id.editText4));
		assertEquals(2, editorSpinner(reporting, R.id.spinner1).getSelectedItemPosition());
		Panel.ReportingSettings[] slots = app().currentSelectedPanel.reportingSettings;
		assertEquals("0456", slots[1].phoneNumber);
		assertEquals("X", slots[1].events);
		assertEquals("S", slots[2].type);

		shadowOf(reporting).clickMenuItem(R.id.menu_sync_reporting_2);
		assertEquals("PROG 1234 RPT?:2", lastSms());
		// Part 2 holds slots 4 to 6, stored at indices 3 to 5.
		reply("PROG 1234 Confirmed RPT?:2,2,(4,0444,V,X),(5,0555,S,A),(6,0666,D,S)");
		assertEquals("0444", slots[3].phoneNumber);
		assertEquals("D", slots[5].type);
	}
}
