/*
 * Robolectric checks of the mode buttons on the panel screen (arm, home and disarm) and of the
 * busy overlay that covers the screen while the app waits. A click sends MODE and switches the
 * icon at once. The overlay, which blocks touches, stays up until the network reports the send.
 * Only a successful send writes the new mode to the panels file. Other checks cover send errors,
 * the timeouts for a missing send result and a missing reply, the MOD? sync, and which received
 * SMS the receiver accepts.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class ModeTest extends AppTestBase {

	static int icon(Activity panel, int buttonId) {
		TextView button = (TextView) panel.findViewById(buttonId);
		// Index 1 is the top compound drawable; its resource id tells the active icon (ending in
		// "a") from the plain one.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	static String wheelText(Activity activity) {
		TextView text = (TextView) activity.findViewById(R.id.textView1);
		// Null means textView1 is gone, that is, no overlay is shown.
		return text == null ? null : text.getText().toString();
	}

	/** Whether a tap at the bottom of the screen reaches the screen's views. */
	static boolean touchReaches(Activity activity) {
		// A listener on the content view records whether a touch near the bottom edge gets past
		// any overlay above it.
		View content = activity.findViewById(android.R.id.content);
		boolean[] reached = {false};
		content.setOnTouchListener((view, event) -> reached[0] = true);
		long now = SystemClock.uptimeMillis();
		float y = activity.getWindow().getDecorView().getHeight() - 5;
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		return reached[0];
	}

	String storedMode() {
		// Reads the mode from the saved file, not from memory, to show when the mode was
		// persisted.
		return ((ArrayList<Panel>) LocalPersistence.readObjectFromFile(app(), MyApplication.OBJECT_FILE_PANELS)).get(0).mode;
	}

	@Test
	public void armHomeDisarmSendTheModeAndSaveOnceSent() throws Exception {
		PanelActivity panel = openPanel();
		panel.findViewById(R.id.button1).performClick();
		assertEquals("PROG 1234 MODE:A", lastSms());
		assertEquals(R.drawable.arm01a, icon(panel, R.id.button1));
		assertEquals(R.drawable.disarm03, icon(panel, R.id.button3));
		assertEquals("Sending command to the panel…", wheelText(panel));
		assertFalse(touchReaches(panel));
		// The file still holds D until the network reports the send.
		assertEquals("D", storedMode());

		// RESULT_OK removes the overlay, clears blockUI and saves the new mode.
		sendResult(Activity.RESULT_OK);
		assertNull(wheelText(panel));
		assertFalse(app().blockUI);
		assertEquals("A", storedMode());

		panel.findViewById(R.id.button2).performClick();
		assertEquals("PROG 1234 MODE:H", lastSms());
		assertEquals(R.drawable.home02a, icon(panel, R.id.button2));
		sendResult(Activity.RESULT_OK);
		panel.findViewById(R.id.button3).performClick();
		assertEquals("PROG 1234 MODE:D", lastSms());
		assertEquals(R.drawable.disarm03a, icon(panel, R.id.button3));
		sendResult(Activity.RESULT_OK);
		assertEquals("D", storedMode());
	}

	@Test
	public void sendErrorsToastTheirCauseAndFreeTheScreen() throws Exception {
		PanelActivity panel = openPanel();
		// Each SmsManager error code pairs with the toast text it must show.
		Object[][] errors = {
				{SmsManager.RESULT_ERROR_GENERIC_FAILURE, "Generic failure"},
				{SmsManager.RESULT_ERROR_NO_SERVICE, "No service"},
				{SmsManager.RESULT_ERROR_NULL_PDU, "Null PDU"},
				{SmsManager.RESULT_ERROR_RADIO_OFF, "Radio off"}};
		for (Object[] error : errors) {
			panel.findViewById(R.id.button1).performClick();
			sendResult((Integer) error[0]);
			assertEquals(error[1], ShadowToast.getTextOfLatestToast());
			assertFalse(app().blockUI);
			assertNull(wheelText(panel));
		}
	}

	@Test
	public void noSendResultWithinFifteenSecondsToastsSmsFail() throws Exception {
		PanelActivity panel = openPanel();
		panel.findViewById(R.id.button2).performClick();
		// The looper clock runs 14 s, and the screen is still blocked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14000));
		assertTrue(app().blockUI);
		// One more second, 15 s in all, gives the sms_fail toast and frees the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(panel.getString(R.string.sms_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(app().blockUI);
		assertTrue(touchReaches(panel));
	}

	@Test
	public void syncSetsTheModeFromThePanelsReply() throws Exception {
		PanelActivity panel = openPanel();
		shadowOf(panel).clickMenuItem(R.id.menu_sync);
		assertEquals("PROG 1234 MOD?:", lastSms());
		// A query shows a waiting text, and the screen stays blocked after the send until the
		// reply comes.
		assertEquals("Waiting for the panel's reply…", wheelText(panel));
		sendResult(Activity.RESULT_OK);
		assertTrue(app().blockUI);

		// The reply comes as two PDUs in one broadcast, so the receiver must join the parts before
		// parsing.
		reply(SIM, "PROG 1234 Confir", "med MOD?:H");
		assertEquals("H", app().currentSelectedPanel.mode);
		assertEquals(R.drawable.home02a, icon(panel, R.id.button2));
		assertEquals("H", storedMode());
		assertEquals("Synced", ShadowToast.getTextOfLatestToast());
		assertFalse(app().blockUI);
	}

	@Test
	public void receiverIgnoresAllButThePanelsConfirmedReply() throws Exception {
		PanelActivity panel = openPanel();
		shadowOf(panel).clickMenuItem(R.id.menu_sync);
		// These four are refused: another sender, no "Confirmed", a wrong code and a wrong
		// keyword.
		reply("+15559999999", "PROG 1234 Confirmed MOD?:A");
		reply("PROG 1234 MOD?:A");
		reply("PROG 9999 Confirmed MOD?:A");
		reply("XXXX 1234 Confirmed MOD?:A");
		assertEquals("D", app().currentSelectedPanel.mode);
		assertTrue(app().blockUI);

		// No accepted reply within 60 s gives sms_fail and frees the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
		assertEquals(panel.getString(R.string.sms_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(app().blockUI);
	}

	@Test
	public void smsWithNoPanelSelectedIsIgnored() throws Exception {
		launch();
		// A reply with no panel selected must be ignored without failing.
		reply("PROG 1234 Confirmed MOD?:A");
		assertNull(app().currentSelectedPanel);
	}
}
