/*
 * Robolectric checks of the panel list and of the form that adds or edits a panel. They cover the
 * listed names, the save checks with their toasts, the field length caps, and opening a panel's
 * screen. They also check that editing keeps the row's place, that deleting asks first and empties
 * the saved file, and that the application's onCreate reads every saved field back.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PanelListTest extends AppTestBase {

	static String row(MainActivity list, int position) {
		// Each list row is a TextView holding the panel's name.
		return ((TextView) list.getListView().getChildAt(position)).getText().toString();
	}

	@Test
	public void addedPanelsAreListed() throws Exception {
		MainActivity list = addPanel(launch(), "Home");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// New panels are listed in the order they were added.
		list = addPanel(list, "Cabin");
		assertEquals(2, list.getListView().getCount());
		assertEquals("Home", row(list, 0));
		assertEquals("Cabin", row(list, 1));
	}

	@Test
	public void saveStopsAtTheFirstFailingFieldWithItsToast() throws Exception {
		// Each case breaks one field, so the toast shows which check failed: name, SIM, a code
		// shorter than four, or keyword. The last column names the toast's string resource.
		String[][] cases = {
				{"", SIM, "1234", "PROG", "toast_edittext_warning10"},
				{"Home", "", "1234", "PROG", "toast_edittext_warning11"},
				{"Home", SIM, "123", "PROG", "toast_edittext_warning2"},
				{"Home", SIM, "1234", "", "toast_edittext_warning4"}};
		MainActivity list = launch();
		shadowOf(list).clickMenuItem(R.id.actionbar_add_new_panel);
		MakeNewPanelActivity form = next(list);
		for (String[] c : cases) {
			// toastTime is reset before each case so that each case's toast can be read.
			app().toastTime = 0;
			type(form, R.id.editText1, c[0]);
			type(form, R.id.editText2, c[1]);
			type(form, R.id.editText3, c[2]);
			type(form, R.id.editText4, c[3]);
			shadowOf(form).clickMenuItem(R.id.action_bar_save);
			// Turns the resource name of the case into its id.
			int id = form.getResources().getIdentifier(c[4], "string", form.getPackageName());
			assertEquals(form.getString(id), ShadowToast.getTextOfLatestToast());
			assertTrue(app().panels.isEmpty());
			// A failed save adds no panel and starts no activity.
			assertNull(shadowOf(form).getNextStartedActivity());
		}
	}

	@Test
	public void fieldsStopAtTheirLengthWhileTyping() throws Exception {
		MainActivity list = launch();
		shadowOf(list).clickMenuItem(R.id.actionbar_add_new_panel);
		MakeNewPanelActivity form = next(list);
		// Each field paired with its cap: name 20, SIM 20, code 4, keyword 10.
		int[][] caps = {{R.id.editText1, 20}, {R.id.editText2, 20}, {R.id.editText3, 4}, {R.id.editText4, 10}};
		for (int[] cap : caps) {
			EditText field = (EditText) form.findViewById(cap[0]);
			// One character past the cap must be refused.
			for (int i = 0; i < cap[1] + 1; i++)
				field.append("1");
			assertEquals(cap[1], field.length());
		}
	}

	@Test
	public void tappingAPanelOpensItsScreen() throws Exception {
		MainActivity list = addPanel(addPanel(launch(), "Home"), "Cabin");
		PanelActivity panel = tapRow(list, 1);
		assertEquals("Cabin", panel.getSupportActionBar().getTitle());
		TextView disarm = (TextView) panel.findViewById(R.id.button3);
		// A new panel starts disarmed: the disarm icon is active and the arm icon is plain.
		assertEquals(R.drawable.disarm03a, shadowOf(disarm.getCompoundDrawables()[1]).getCreatedFromResId());
		TextView arm = (TextView) panel.findViewById(R.id.button1);
		assertEquals(R.drawable.arm01, shadowOf(arm.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void editChangesThePanelInPlace() throws Exception {
		PanelActivity panel = tapRow(addPanel(addPanel(launch(), "Home"), "Cabin"), 1);
		shadowOf(panel).clickMenuItem(R.id.action_bar_edit);
		MakeNewPanelActivity form = next(panel);
		// The form opens as "Edit panel", filled with the panel's values.
		assertEquals("Edit panel", form.getSupportActionBar().getTitle());
		assertEquals("Cabin", text(form, R.id.editText1));
		assertEquals(SIM, text(form, R.id.editText2));
		type(form, R.id.editText1, "Lake");
		shadowOf(form).clickMenuItem(R.id.action_bar_save);
		PanelActivity renamed = next(form);
		assertEquals("Lake", renamed.getSupportActionBar().getTitle());
		// A fresh list still has two rows, with "Lake" in place of "Cabin" at position 1.
		MainActivity list = launch();
		assertEquals(2, list.getListView().getCount());
		assertEquals("Lake", row(list, 1));
	}

	@Test
	public void deleteAsksFirstThenRemovesThePanel() throws Exception {
		PanelActivity panel = openPanel();
		shadowOf(panel).clickMenuItem(R.id.action_bar_delete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this panel?", shadowOf(dialog).getMessage().toString());
		// Cancel keeps the panel.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, app().panels.size());

		shadowOf(panel).clickMenuItem(R.id.action_bar_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app().panels.isEmpty());
		// After the delete the screen goes back to the list, and the saved file holds an empty
		// list.
		MainActivity list = next(panel);
		assertEquals(0, list.getListView().getCount());
		assertTrue(((ArrayList<?>) LocalPersistence.readObjectFromFile(app(), MyApplication.OBJECT_FILE_PANELS)).isEmpty());
	}

	@Test
	public void restartReadsBackEverySavedField() throws Exception {
		// With no file yet, onCreate starts an empty list.
		app().onCreate();
		assertTrue(app().panels.isEmpty());

		openPanel();
		// Dropping the list means the values below must come from reading the file again.
		app().panels = null;
		app().onCreate();
		Panel panel = app().panels.get(0);
		assertEquals("Home", panel.name);
		assertEquals(SIM, panel.sim);
		assertEquals("1234", panel.code);
		assertEquals("PROG", panel.keyword);
		assertEquals("D", panel.mode);
	}
}
