/*
 * Writes one named panel to the panels file and reruns the app start so that it loads the file.
 * The test then checks the launcher's title and first row, and that the add action opens the
 * new-panel form.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsStoredPanelsWithTitleAndAddOpensTheForm() throws Exception {
		ArrayList<Panel> stored = new ArrayList<Panel>();
		Panel panel = new Panel();
		panel.name = "Cabin";
		stored.add(panel);
		LocalPersistence.writeObjectToFile(app(), stored, MyApplication.OBJECT_FILE_PANELS);
		app().onCreate(); // the app's start reads the panels file

		MainActivity list = launch();
		assertEquals("Alarm Panels", list.getSupportActionBar().getTitle());
		assertEquals("Cabin", ((TextView) list.getListView().getChildAt(0)).getText().toString());

		shadowOf(list).clickMenuItem(R.id.actionbar_add_new_panel);
		assertTrue(next(list) instanceof MakeNewPanelActivity);
	}
}
