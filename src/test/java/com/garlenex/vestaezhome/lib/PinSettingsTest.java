/*
 * Robolectric checks of the PIN settings screen, reached from the panel screen's Button01. Its top
 * spinner picks users 1 to 4 at positions 0 to 3, the keyword at 4 and the code at 5. Save sends
 * PINU, PINK or PINC. A new keyword or code becomes the prefix of later commands, and a save that
 * breaks a rule shows a toast and sends nothing. The PIN? sync fills the users.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PinSettingsTest extends AppTestBase {

	@Test
	public void savingAUserSendsPinu() throws Exception {
		PinSettingsMainActivity pins = openSettings(R.id.Button01);
		assertEquals("user1", text(pins, R.id.editText1));
		assertEquals("1234", text(pins, R.id.editText2));
		// textView3 shows only for the first user.
		assertEquals(View.VISIBLE, pins.findViewById(R.id.textView3).getVisibility());

		pick(pins, 1);
		assertEquals(View.GONE, pins.findViewById(R.id.textView3).getVisibility());
		type(pins, R.id.editText1, "Anna");
		type(pins, R.id.editText2, "5678");
		// Position 1 is user 2 in the command.
		assertEquals("PROG 1234 PINU:2,5678,Anna", save(pins));
		assertEquals("Anna", app().currentSelectedPanel.pinUsers[1].name);
		assertEquals("5678", app().currentSelectedPanel.pinUsers[1].code);
	}

	@Test
	public void newKeywordAndCodesPrefixTheNextCommands() throws Exception {
		PinSettingsMainActivity pins = openSettings(R.id.Button01);
		pick(pins, 4);
		type(pins, R.id.editText1, "ALARM");
		assertEquals("PROG 1234 PINK:ALARM", save(pins));

		pick(pins, 5);
		type(pins, R.id.editText1, "4321");
		// PINC still carries the old code 1234, and the new keyword ALARM already leads it.
		assertEquals("ALARM 1234 PINC:4321", save(pins));

		pick(pins, 0);
		type(pins, R.id.editText2, "1111");
		// Later commands use the new code, and user 1's PIN also becomes the panel code.
		assertEquals("ALARM 4321 PINU:1,1111,user1", save(pins));
		assertEquals("1111", app().currentSelectedPanel.code);
	}

	@Test
	public void savesThatBreakTheRulesToastAndSendNothing() throws Exception {
		PinSettingsMainActivity pins = openSettings(R.id.Button01);
		// Rows are section, first field, second field (null when it is not typed), and the
		// expected toast: an empty name or a short code for user 1, a short code for user 3, an
		// empty keyword, a two-digit new code.
		Object[][] cases = {
				{0, "", "1234", R.string.toast_edittext_warning6},
				{0, "Bob", "12", R.string.toast_edittext_warning6},
				{2, "Cy", "12", R.string.toast_edittext_warning2},
				{4, "", null, R.string.toast_edittext_warning4},
				{5, "12", null, R.string.toast_edittext_warning2}};
		for (Object[] c : cases) {
			app().toastTime = 0;
			pick(pins, (Integer) c[0]);
			type(pins, R.id.editText1, (String) c[1]);
			if (c[2] != null)
				type(pins, R.id.editText2, (String) c[2]);
			shadowOf(pins).clickMenuItem(R.id.action_bar_save);
			assertEquals(pins.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
			// clearTheNetwork emptied the sent-message record, so null means none of these saves
			// sent anything.
			assertNull(sms().getLastSentTextMessageParams());
		}
	}

	@Test
	public void syncFillsTheUsers() throws Exception {
		PinSettingsMainActivity pins = openSettings(R.id.Button01);
		shadowOf(pins).clickMenuItem(R.id.menu_sync);
		assertEquals("PROG 1234 PIN?:", lastSms());
		// The bare "(3)" leaves user 3 with an empty name.
		reply("PROG 1234 Confirmed PIN?:(1,1111,Bob).(2,2222,Cy).(3).(4,4444,Dee)");
		Panel.PinUser[] users = app().currentSelectedPanel.pinUsers;
		assertEquals("Bob", users[0].name);
		assertEquals("2222", users[1].code);
		assertEquals("", users[2].name);
		assertEquals("Dee", users[3].name);
		// The editor is refreshed on the main looper, so the looper must idle before it is read.
		idle();
		assertEquals("Bob", text(pins, R.id.editText1));
		assertEquals("1111", text(pins, R.id.editText2));
	}
}
