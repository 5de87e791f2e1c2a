/*
 * Checks how the detail screen handles a TestPlug on the loopback address. It covers showing live
 * readings, surviving a recreate, and handling the connection switch, Wi-Fi being off, a missing
 * address and a refused connection. The two static helpers read the state that the service and the
 * dialogs leave behind: dialogTitle gives the title of the latest dialog still showing, and
 * notificationText gives the service's latest foreground notification. Host.connect and waitFor
 * tie the socket thread's work to the main looper, so each check idles the looper until the screen
 * catches up.
 */
package com.ti.cc31xxsmartplug;

import static com.ti.cc31xxsmartplug.Host.text;
import static com.ti.cc31xxsmartplug.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugServiceTCPThread;

import java.nio.ByteBuffer;

import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4-6: live readings, the connection switch, connection errors; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returning an empty string instead of null keeps the equals calls inside waitFor from
		// failing while no dialog is up.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : "";
	}

	static String notificationText() {
		return shadowOf(shadowOf(Host.service.get()).getLastForegroundNotification()).getContentText().toString();
	}

	@Test
	public void readingsShowUntilThePlugCloses() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			// power 330.23 W as bytes FF 80 00 00: little-endian, unsigned
			plug.send(1, 33023, 23010, 1500, 5998, 300, 9500, 12500, 77, 1000);
			// Each shown value is the raw field divided by 100, so 33023 shows as 330.23 and 23010
			// as 230.10. COS is divided by 10000 and shown with three decimals, so 9500 shows as
			// 0.950.
			assertTrue(waitFor(() -> text(detail, R.id.power).equals("330.23")));
			assertEquals("230.10", text(detail, R.id.voltage));
			assertEquals("1.50", text(detail, R.id.current));
			assertEquals("59.98", text(detail, R.id.frequency));
			assertEquals("3.00", text(detail, R.id.VAR));
			assertEquals("0.950", text(detail, R.id.COS));
			assertEquals("125.00", text(detail, R.id.VA));
			assertEquals("77", text(detail, R.id.totalPower));
			assertEquals("1000", text(detail, R.id.timestamp_value));
			Device kitchen = Host.service.get().devicePool.get(0);
			// The reading is also stored in the pool device's own power history, not only on
			// screen.
			assertEquals(330.23f, kitchen.getData().activePowerHistory.get(0).value, 0.001);

			// A type-2 packet carries the average power, which is again divided by 100.
			plug.send(2, 1234, 1001);
			assertTrue(waitFor(() -> text(detail, R.id.average_power).equals("12.34")));

			// a packet in two parts, the second sent with the next packet, is read whole, and so is the next
			byte[] reading = TestPlug.packet(1, 4200, 0, 0, 0, 0, 0, 0, 0, 0);
			plug.socket.getOutputStream().write(reading, 0, 10);
			Thread.sleep(200);
			// The rest of the first packet, from offset 10, and the whole next packet go out in a
			// single write.
			plug.socket.getOutputStream().write(ByteBuffer.allocate(36).put(reading, 10, 27).put(TestPlug.packet(2, 5678, 1002)).array());
			assertTrue(waitFor(() -> text(detail, R.id.average_power).equals("56.78")));
			assertEquals("42.00", text(detail, R.id.power));

			// Closing the plug ends the stream, and the screen then shows offline with the last
			// host, a dialog and a disconnect notification.
			plug.close();
			assertTrue(waitFor(() -> text(detail, R.id.deviceStatus).equals("Offline, last known host 127.0.0.1")));
			assertEquals("No more data received", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
			assertEquals("Kitchen disconnected.", notificationText());
		}
	}

	@Test
	public void recreatedDetailShowsTheConnectedDeviceAndItsChart() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			Host.connect(plug);
			plug.send(1, 6000, 0, 0, 0, 0, 0, 0, 0, 0);
			Device kitchen = Host.service.get().devicePool.get(0);
			assertTrue(waitFor(() -> kitchen.getData().activePowerHistory.size() == 1));
			// DeviceDetailActivity passes null to super.onCreate, so the recreated screen builds a
			// new fragment once the service is bound and must refill it from the pool device.
			DeviceDetailActivity detail = (DeviceDetailActivity) Host.opened.recreate().get();
			Host.idle();
			assertEquals("Kitchen", text(detail, R.id.device_name));
			assertEquals("Online (127.0.0.1)", text(detail, R.id.deviceStatus));
			assertEquals("60.00", text(detail, R.id.power));
			// The single chart point comes from the history of the reading sent before the
			// recreate.
			assertEquals(1, ((TimeSeries) RulesTest.field(RulesTest.fragment(detail), "activePowerTS")).getItemCount());
		}
	}

	@Test
	public void connectionSwitchEndsTheThreadAndNeedsWifi() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			Switch connection = detail.findViewById(R.id.device_switch);
			connection.performClick();
			// A reading follows the click, and the test then expects the status to go offline and
			// the device's socket to be closed.
			plug.send(1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			assertTrue(waitFor(() -> text(detail, R.id.deviceStatus).startsWith("Offline")));
			assertTrue(Host.service.get().devicePool.get(0).s.isClosed());

			Host.wifi(false);
			connection.performClick();
			// With Wi-Fi off, the click shows a dialog instead of connecting.
			assertEquals("Please enable WiFi", dialogTitle());

			// a device with no known host asks for its address
			Host.wifi(true);
			// Resets the switch so that the next click turns it on again.
			connection.setChecked(false);
			Host.service.get().devicePool.get(0).address = null;
			connection.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Kitchen", ((EditText) dialog.findViewById(R.id.additional_device_name)).getText().toString());
			((EditText) dialog.findViewById(R.id.additional_device_address)).setText("localhost");
			Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
			// The dialog's OK button connects to the typed address, which the plug now accepts.
			plug.accept();
			assertTrue(waitFor(() -> text(detail, R.id.deviceStatus).equals("Online (127.0.0.1)")));
		}
	}

	@Test
	public void switchWithoutAConnectionEndsUnchecked() {
		Host.wifi(false);
		DeviceDetailActivity detail = Host.openKitchen();
		Switch connection = detail.findViewById(R.id.device_switch);
		connection.performClick();
		// With Wi-Fi off, the switch does not stay on.
		assertFalse(connection.isChecked());
		// the address dialog cancelled leaves the switch on, with no TCP thread to end
		Host.wifi(true);
		Host.service.get().devicePool.get(0).address = null;
		connection.performClick();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		connection.performClick();
		// The second click finds no thread to end and turns the switch off.
		assertFalse(connection.isChecked());
	}

	@Test
	public void refusedAddressRetriesThenOffersAnotherAddress() throws Exception {
		Host.wifi(true);
		DeviceDetailActivity detail = Host.openKitchen();
		// an alert shown before leaves the error's message and buttons in place
		RulesTest.fragment(detail).normalDataUpdate(SmartPlugServiceTCPThread.GUI_UPDATE_DEVICE_DISCONNECTED, -1, -1);
		ShadowDialog.getLatestDialog().dismiss();
		((Switch) detail.findViewById(R.id.device_switch)).performClick();
		// No TestPlug is open yet, so connecting fails: the progress dialog ends at retry 5/5, and
		// a Connection Error alert shows with a neutral button.
		assertTrue(waitFor(() -> dialogTitle().equals("Connection Error")));
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		ProgressDialog retries = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals("Connecting...", shadowOf(retries).getTitle());
		assertEquals("Socket creation timeout, retry 5/5", shadowOf(retries).getMessage());

		try (TestPlug plug = new TestPlug()) {
			// The neutral button asks for a new address, and by now the plug is listening.
			Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
			AlertDialog newAddress = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("New Address", shadowOf(newAddress).getTitle());
			((EditText) shadowOf(newAddress).getView()).setText("localhost");
			Host.press(newAddress, AlertDialog.BUTTON_POSITIVE);
			plug.accept();
			assertTrue(waitFor(() -> text(detail, R.id.deviceStatus).equals("Online (127.0.0.1)")));
		}
	}
}
