package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;

/**
 * Drives the app as a user does, from the launcher, and plays the alarm panel with SMS PDUs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String SIM = "+15551234567";

	@Before
	public void clearTheNetwork() {
		sms().clearLastSentTextMessageParams();
	}

	MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainActivity launch() {
		Intent start = app().getPackageManager().getLaunchIntentForPackage("com.garlenex.amgaris");
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Adds a panel through the form and comes back to the list. */
	MainActivity addPanel(MainActivity list, String name) throws Exception {
		shadowOf(list).clickMenuItem(R.id.actionbar_add_new_panel);
		MakeNewPanelActivity form = next(list);
		type(form, R.id.editText1, name);
		type(form, R.id.editText2, SIM);
		type(form, R.id.editText3, "1234");
		type(form, R.id.editText4, "PROG");
		shadowOf(form).clickMenuItem(R.id.action_bar_save);
		return next(form);
	}

	static <T extends Activity> T tapRow(MainActivity list, int position) throws Exception {
		ListView lv = list.getListView();
		View row = lv.getChildAt(position);
		lv.performItemClick(row, position, position);
		return next(list);
	}

	/** A new user's path to the panel screen of a panel "Home". */
	PanelActivity openPanel() throws Exception {
		return tapRow(addPanel(launch(), "Home"), 0);
	}

	/** Opens a settings screen from the panel screen with its button. */
	<T extends Activity> T openSettings(int buttonId) throws Exception {
		PanelActivity panel = openPanel();
		panel.findViewById(buttonId).performClick();
		return next(panel);
	}

	/** Picks an entry of the screen's top spinner. */
	static void pick(Activity screen, int position) {
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(position);
		idle();
	}

	static Spinner editorSpinner(Activity screen, int id) {
		return (Spinner) screen.findViewById(R.id.RelativeLayout_changeable).findViewById(id);
	}

	/** Picks an entry of a spinner in the screen's editor. */
	static void choose(Activity screen, int id, int position) {
		editorSpinner(screen, id).setSelection(position);
		idle();
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	static String lastSms() {
		ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
		assertEquals(SIM, params.getDestinationAddress());
		return params.getText();
	}

	/** Saves the screen's editor; returns the command sent, once the network has sent it. */
	String save(Activity screen) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.action_bar_save);
		String sent = lastSms();
		sendResult(Activity.RESULT_OK);
		return sent;
	}

	/** The network reports the send result of the last SMS. */
	void sendResult(int resultCode) throws Exception {
		sms().getLastSentTextMessageParams().getSentIntent().send(app(), resultCode, null);
		idle();
	}

	/** The panel (or anyone) answers with one SMS made of the given parts. */
	void reply(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		app().sendBroadcast(intent);
		idle();
	}

	void reply(String text) {
		reply(SIM, text);
	}

	/** A GSM SMS-DELIVER PDU with 7-bit text (ASCII letters, digits and punctuation, and '@'). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		out.write(0x00);
		out.write(0x04);
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < padded.length(); i += 2)
			out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
		out.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			acc |= (c == '@' ? 0 : c) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			out.write(acc & 0xff);
		return out.toByteArray();
	}
}
