/*
 * Robolectric checks of the home automation rules screen, reached from the panel screen's
 * Button05. The top spinner picks one of seven rules, and the editor's spinner0 turns the rule on
 * or off. Save sends HARN with the rule number, action, parameter, P, channel, switch and
 * duration. The field order follows the sync reply: rule 4's tuple (4,G,037,P,2,1,1440) stores
 * param "037" and pssChannel "2". The checks also cover how a rule's choices keep when another
 * rule is picked and picked back.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HASettingsTest extends AppTestBase {

	static CheckBox box(HASettingsMainActivity screen, int id) {
		return (CheckBox) screen.findViewById(id);
	}

	@Test
	public void enabledRuleSendsHarnAndOffSendsActionZero() throws Exception {
		HASettingsMainActivity ha = openSettings(R.id.Button05);
		// Rule 1 offers a single channel, while rule 4 offers four.
		assertEquals(1, editorSpinner(ha, R.id.spinner1).getCount());
		// Turning the rule on makes its action A; spinner2 position 1 sends switch 1, and spinner3
		// position 8 sends duration 1200.
		choose(ha, R.id.spinner0, 1);
		choose(ha, R.id.spinner2, 1);
		choose(ha, R.id.spinner3, 8);
		assertEquals("PROG 1234 HARN:1,A,0,P,1,1,1200", save(ha));
		assertEquals("A", app().currentSelectedPanel.haSettings[0].action);
		assertEquals("1200", app().currentSelectedPanel.haSettings[0].duration);

		choose(ha, R.id.spinner0, 0);
		// Off sends action 0 and keeps the other fields as they were.
		assertEquals("PROG 1234 HARN:1,0,0,P,1,1,1200", save(ha));
	}

	@Test
	public void temperatureRuleShowsAndSendsItsTemperature() throws Exception {
		HASettingsMainActivity ha = openSettings(R.id.Button05);
		pick(ha, 3);
		assertEquals(4, editorSpinner(ha, R.id.spinner1).getCount());
		// Rule 4 starts at 50 °C; position 16 shows 44 °C and is sent as 044.
		assertEquals("50 °C", editorSpinner(ha, R.id.spinner4).getSelectedItem());
		choose(ha, R.id.spinner4, 16);
		assertEquals("44 °C", editorSpinner(ha, R.id.spinner4).getSelectedItem());
		assertEquals("PROG 1234 HARN:4,0,044,P,2,0,0", save(ha));

		pick(ha, 4);
		Spinner low = editorSpinner(ha, R.id.spinner4);
		// The last entry of rule 5's list is sent as 110 and shown as -10 °C.
		choose(ha, R.id.spinner4, low.getCount() - 1);
		assertEquals("PROG 1234 HARN:5,0,110,P,3,0,0", save(ha));
		// Picking another rule and coming back must keep rule 5's choice.
		pick(ha, 3);
		pick(ha, 4);
		assertEquals("-10 °C", editorSpinner(ha, R.id.spinner4).getSelectedItem());
		assertEquals("PROG 1234 HARN:5,0,110,P,3,0,0", save(ha));
	}

	@Test
	public void timeRuleTakesItsTimeFromA24HourPicker() throws Exception {
		HASettingsMainActivity ha = openSettings(R.id.Button05);
		pick(ha, 5);
		choose(ha, R.id.spinner0, 1);
		Spinner time = editorSpinner(ha, R.id.spinner4);
		assertEquals("09:00", time.getSelectedItem());
		long now = SystemClock.uptimeMillis();
		// A touch-up on the time spinner opens a TimePickerDialog instead of a dropdown.
		time.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(picker).getIs24HourView());
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("07:30", editorSpinner(ha, R.id.spinner4).getSelectedItem());
		// The time goes out as four digits without the colon, with action T.
		assertEquals("PROG 1234 HARN:6,T,0730,P,4,0,0", save(ha));
	}

	@Test
	public void eventsRuleKeepsItsCheckedEvents() throws Exception {
		HASettingsMainActivity ha = openSettings(R.id.Button05);
		pick(ha, 6);
		// The events rule swaps the parameter row for the row of event check boxes.
		assertEquals(View.GONE, ha.findViewById(R.id.RelativeLayout5).getVisibility());
		assertEquals(View.VISIBLE, ha.findViewById(R.id.RelativeLayout6).getVisibility());
		choose(ha, R.id.spinner0, 1);
		box(ha, R.id.checkBox1).setChecked(true);
		box(ha, R.id.checkBox4).setChecked(true);
		// With checkBox1 and checkBox4 checked, the parameter is 9.
		assertEquals("PROG 1234 HARN:7,E,9,P,4,0,0", save(ha));

		pick(ha, 0);
		pick(ha, 6);
		// The checked boxes come back after leaving the rule and returning.
		assertTrue(box(ha, R.id.checkBox1).isChecked());
		assertTrue(box(ha, R.id.checkBox4).isChecked());
		assertFalse(box(ha, R.id.checkBox2).isChecked());

		choose(ha, R.id.spinner0, 0);
		// Off sends action 0 and keeps the event value 9.
		assertEquals("PROG 1234 HARN:7,0,9,P,4,0,0", save(ha));
		pick(ha, 0);
		pick(ha, 6);
		assertTrue(box(ha, R.id.checkBox4).isChecked());
		assertEquals("PROG 1234 HARN:7,0,9,P,4,0,0", save(ha));
	}

	@Test
	public void syncReplySetsTheRules() throws Exception {
		HASettingsMainActivity ha = openSettings(R.id.Button05);
		shadowOf(ha).clickMenuItem(R.id.menu_sync);
		assertEquals("PROG 1234 HAR?:", lastSms());
		// Tuples may be split by a comma or by a period; the third tuple, after a period, still
		// reaches rule 4.
		reply("PROG 1234 Confirmed HAR?:(1,A,0,P,1,0,1200),(2,H,0,P,1,1,1440).(4,G,037,P,2,1,1440)");
		assertEquals(1, editorSpinner(ha, R.id.spinner0).getSelectedItemPosition());
		// The first tuple's 1200 shows as the "Duration 1200" entry.
		assertEquals("Duration 1200", editorSpinner(ha, R.id.spinner3).getSelectedItem());
		Panel.HASettingsRule[] rules = app().currentSelectedPanel.haSettings;
		assertEquals("1", rules[1].switchStatus);
		assertEquals("037", rules[3].param);
		assertEquals("2", rules[3].pssChannel);

		pick(ha, 3);
		assertEquals("37 °C", editorSpinner(ha, R.id.spinner4).getSelectedItem());
	}
}
