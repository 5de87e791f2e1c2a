/*
 * Drives the detail screen's command buttons against a TestPlug over a real socket. The tests
 * check the bytes the plug receives, and how the screen, the toasts and the service's notification
 * react to the plug's reports. Most tests connect the Kitchen device through Host.connect, trigger
 * a command, read it back with command(), and then send a report and wait for the UI on the main
 * looper.
 */
package com.ti.cc31xxsmartplug;

import static com.ti.cc31xxsmartplug.ConnectionTest.notificationText;
import static com.ti.cc31xxsmartplug.Host.text;
import static com.ti.cc31xxsmartplug.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-10: the plug commands from the detail screen and the plug's answers. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

	/** The TCP thread sends a command before its next read, so the plug sends a reading first. */
	static byte[] command(TestPlug plug, int length) throws Exception {
		plug.send(1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		return plug.read(length);
	}

	static AlertDialog clickForDialog(DeviceDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		// Returns the newest dialog, which is the one the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void onOffSwitchSendsTheCommandAndShowsTheReport() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			Switch onOff = detail.findViewById(R.id.device_on_off);
			onOff.performClick();
			assertArrayEquals(new byte[] {1, 1}, command(plug, 2));

			// The plug answers with a type-4 report carrying 0, and the test then expects the
			// switch off, along with an "Off" toast and notification.
			plug.send(4, (byte) 0, 2000);
			assertTrue(waitFor(() -> "Notification: Device Turned Off".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(onOff.isChecked());
			assertEquals("Kitchen turned Off", notificationText());
		}
	}

	@Test
	public void clearValuesSendsItsCommand() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			detail.findViewById(R.id.button_clear_values).performClick();
			// The toast appears as soon as the button is clicked, before any byte is read from the
			// socket.
			assertEquals("Clearing Value Sent", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(new byte[] {8}, command(plug, 1));
		}
	}

	@Test
	public void thresholdIsSentAndOverPowerWarns() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			// an empty field sends nothing
			Host.press(clickForDialog(detail, R.id.button_set_threshold), AlertDialog.BUTTON_POSITIVE);
			// Because the earlier press with an empty field sent nothing, the next five bytes read
			// are those of this threshold.
			AlertDialog dialog = clickForDialog(detail, R.id.button_set_threshold);
			((EditText) shadowOf(dialog).getView()).setText("1500");
			Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals("1500", text(detail, R.id.currentThreshold));
			// 1500 is 0x05DC, so after the leading 2 it goes out as the four little-endian bytes
			// DC 05 00 00.
			assertArrayEquals(new byte[] {2, (byte) 0xDC, 0x05, 0, 0}, command(plug, 5));

			// A type-8 report makes the screen show the over-power alert and update the
			// notification.
			plug.send(8, 3000);
			assertTrue(waitFor(() -> ConnectionTest.dialogTitle().equals("WARNING: Over Power Consumption")));
			assertEquals("It seems like <Kitchen> is overdrawing power, please check.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals("Kitchen is overdrawing power, please check.", notificationText());
		}
	}

	@Test
	public void powerSavingSendsTheIntervalAndShowsTheReport() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			AlertDialog dialog = clickForDialog(detail, R.id.button_send_power_saving);
			((CheckBox) dialog.findViewById(R.id.checkbox_power_saving)).setChecked(true);
			((Spinner) dialog.findViewById(R.id.spinner_update_interval)).setSelection(2);
			Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
			// Spinner position 2 gives interval 5 here, so the command is 4, then 1 for the
			// checked box, then 5.
			assertArrayEquals(new byte[] {4, 1, 5}, command(plug, 3));

			// The plug's type-64 report echoes enabled and interval 5, and the screen shows these
			// values only once this report arrives.
			plug.send(64, (byte) 1, (byte) 5, 4000);
			assertTrue(waitFor(() -> text(detail, R.id.powerSaving).equals("Enabled")));
			assertEquals("5", text(detail, R.id.update_interval));
			assertEquals("Power saving enabled\nUpdate Interval: 5", ShadowToast.getTextOfLatestToast());
			assertEquals("Kitchen power saving enabled, update interval: 5seconds", notificationText());
		}
	}

	@Test
	public void commandsWithoutConnectionSayDisconnected() {
		// No connection was made, so calling the handler directly gets the disconnected toast
		// instead of sending anything.
		Host.openKitchen().clearValueMethod(null);
		assertEquals("Device Disconnected", ShadowToast.getTextOfLatestToast());
	}
}
