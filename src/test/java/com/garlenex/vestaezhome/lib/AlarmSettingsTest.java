/*
 * Robolectric checks of the alarm settings list screen, which is reached from the panel screen's
 * Button02 on a fresh panel "Home". Each check picks values in the spinners of the list rows. It
 * then reads the command sent on save, the values stored on the current panel, or what the rows
 * show after a sync reply. The helpers find a row's spinner by list position, read its shown text
 * and turn a temperature code into its index in the temperature array.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A tall screen lays out all nine rows at once, so getChildAt can reach every position without
 * scrolling.
 */
@Config(qualifiers = "w480dp-h1600dp")
public class AlarmSettingsTest extends AppTestBase {

	/**
	 * getChildAt counts only laid-out children, so the adapter position minus the first visible
	 * position gives the child index; the row must be on screen.
	 */
	static Spinner row(AlarmSettingsMainListActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		return (Spinner) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.spinner1);
	}

	static String shown(AlarmSettingsMainListActivity screen, int position) {
		return row(screen, position).getSelectedItem().toString();
	}

	/**
	 * Returns -1 when the code, such as "044", is not in the temperature array.
	 */
	static int temperature(AlarmSettingsMainListActivity screen, String value) {
		List<String> values = Arrays.asList(screen.getResources().getStringArray(R.array.alarm_settings_temperature_array));
		return values.indexOf(value);
	}

	@Test
	public void rowsShowTheStoredValuesAndSaveSendsThem() throws Exception {
		AlarmSettingsMainListActivity alarm = openSettings(R.id.Button02);
		// Rows 0 to 8 in list order, as a new panel shows them.
		String[] defaults = {"30 seconds", "Low", "20 seconds", "Low", "3 minutes", "Off", "Off", "Off", "Off"};
		for (int i = 0; i < defaults.length; i++)
			assertEquals(defaults[i], shown(alarm, i));

		// Position 6 of the first row is stored as "60", the exit delay checked below.
		row(alarm, 0).setSelection(6);
		row(alarm, 7).setSelection(temperature(alarm, "044"));
		// Lets the spinner selection listeners run on the main looper before save reads the
		// choices.
		idle();
		shadowOf(alarm).clickMenuItem(R.id.action_bar_save);
		// Rows 0 to 6 fill the seven CFGA values and rows 7 and 8 the HATA part; the high row's
		// 044 goes out with a leading 1, and the untouched low row keeps 0,105.
		assertEquals("PROG 1234 CFGA:60,1,20,1,3,0,0;HATA:1,044,0,105", lastSms());
		assertEquals("60", app().currentSelectedPanel.alarmSettings.exitDelayTimer);
		assertEquals("044", app().currentSelectedPanel.alarmSettings.highTempAlarm);
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void choicesOutlastScrollingAndEachRowSavesIntoItsOwnSetting() throws Exception {
		AlarmSettingsMainListActivity alarm = openSettings(R.id.Button02);
		ListView list = (ListView) alarm.findViewById(R.id.listView1);
		row(alarm, 0).setSelection(6);
		idle();
		list.setSelection(8);
		idle();
		// Sets the low row (8) only, which must reach the last HATA pair as 1,101 and leave the
		// high pair at 0,040.
		row(alarm, 8).setSelection(temperature(alarm, "101"));
		idle();
		list.setSelection(0);
		idle();
		assertEquals("60 seconds", shown(alarm, 0));
		list.setSelection(8);
		idle();
		// Confirms the list really scrolled, so save runs while row 0 is off screen.
		assertTrue(list.getFirstVisiblePosition() > 0);
		shadowOf(alarm).clickMenuItem(R.id.action_bar_save);
		assertEquals("PROG 1234 CFGA:60,1,20,1,3,0,0;HATA:0,040,1,101", lastSms());
	}

	@Test
	public void highAlarmStaysFourPlacesAboveTheLowOne() throws Exception {
		AlarmSettingsMainListActivity alarm = openSettings(R.id.Button02);
		// Sets the low alarm first, so the high choices below are checked against it.
		row(alarm, 8).setSelection(temperature(alarm, "020"));
		idle();
		// 017 lies too close above the low 020, so a warning toast appears and the high row falls
		// back to Off.
		row(alarm, 7).setSelection(temperature(alarm, "017"));
		idle();
		assertEquals(alarm.getString(R.string.toast_temp_warning), ShadowToast.getTextOfLatestToast());
		assertEquals("Off", shown(alarm, 7));

		row(alarm, 7).setSelection(temperature(alarm, "024"));
		idle();
		assertEquals("24 °C", shown(alarm, 7));
		// With the high row at 024, a low of 021 is refused and the low row stays at 20 °C.
		row(alarm, 8).setSelection(temperature(alarm, "021"));
		idle();
		assertEquals("20 °C", shown(alarm, 8));
	}

	@Test
	public void syncRepliesShowInTheRows() throws Exception {
		AlarmSettingsMainListActivity alarm = openSettings(R.id.Button02);
		shadowOf(alarm).clickMenuItem(R.id.menu_sync_cfg);
		assertEquals("PROG 1234 CFG?:", lastSms());
		// The seven CFG? values fill rows 0 to 6 in order.
		reply("PROG 1234 Confirmed CFG?:60,2,60,2,14,2,1");
		String[] synced = {"60 seconds", "High", "60 seconds", "High", "14 minutes", "High", "On"};
		for (int i = 0; i < synced.length; i++)
			assertEquals(synced[i], shown(alarm, i));

		shadowOf(alarm).clickMenuItem(R.id.menu_sync_hta);
		assertEquals("PROG 1234 HAT?:", lastSms());
		// The HAT? reply fills rows 7 and 8; its 105 is shown as -5 °C.
		reply("PROG 1234 Confirmed HAT?:1,044,1,105");
		assertEquals("44 °C", shown(alarm, 7));
		assertEquals("-5 °C", shown(alarm, 8));
	}
}
