/*
 * Covers the launcher screen from Host.start onward. It checks that the service is started only
 * when needed and always bound, and that it comes up with its toast, wake lock and foreground
 * notification. It also checks that a device added by hand is listed and connected, and that
 * tapping a row opens its detail screen with a chart. Devices go straight into the service's
 * devicePool, and a broadcast on SmartPlugService.INTENT_STR followed by an idle looper makes the
 * list redraw.
 */
package com.ti.cc31xxsmartplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugService;

import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: the start, adding a device by hand, opening it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startRunsTheServiceAndListsItsDevices() {
		MainActivity main = Host.start();
		SmartPlugService service = Host.service.get();
		// started, then bound: Robolectric records a bind as a start too
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		assertEquals(2, started.size());
		assertEquals(SmartPlugService.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("Smart Plug Service created ...", ShadowToast.getTextOfLatestToast());
		// The service holds a wake lock once it has been started.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The foreground notification's tap intent leads back to MainActivity.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		service.devicePool.add(new Device("Lamp", "10.0.0.9", "m1"));
		// Without this broadcast, the adapter would not be told about the new device.
		main.sendBroadcast(new Intent(SmartPlugService.INTENT_STR));
		Host.idle();
		ListView list = main.findViewById(R.id.device_list);
		assertEquals("Lamp", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void runningServiceIsOnlyBound() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SmartPlugService.class);
		// Reporting the service as running makes serviceRunning() true, so MainActivity skips
		// startService.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		MainActivity main = Host.start();
		// only the bind, which Robolectric records as a start too
		assertEquals(1, shadowOf(app).getAllStartedServices().size());
		// The activity gets the same instance that Host created, through the binder handed to
		// Robolectric.
		assertSame(Host.service.get(), main.getService());
	}

	@Test
	public void addDeviceByHandConnectsToTheTypedAddress() throws Exception {
		MainActivity main = Host.start();
		try (TestPlug plug = new TestPlug()) {
			// The menu item calls manual_add_device_and_execute with no fragment, so OK adds a new
			// device and connects it.
			shadowOf(main).clickMenuItem(R.id.manual_add_device);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.additional_device_name)).setText("Kitchen");
			((EditText) dialog.findViewById(R.id.additional_device_address)).setText("127.0.0.1");
			Host.press(dialog, AlertDialog.BUTTON_POSITIVE);

			ListView list = main.findViewById(R.id.device_list);
			assertEquals("Kitchen", ((TextView) list.getChildAt(0)).getText().toString());
			plug.accept();
			Device kitchen = Host.service.get().devicePool.get(0);
			// The MAC field was left empty, so the device takes its address as its MAC.
			assertEquals("127.0.0.1", kitchen.getMAC());
			// Waits up to waitFor's 20 seconds for the device's socket to be live.
			assertTrue(Host.waitFor(kitchen::isSocketLive));
		}
	}

	@Test
	public void tapOpensTheDetailWithItsChart() {
		MainActivity main = Host.start();
		Host.service.get().devicePool.add(new Device("Kitchen", "127.0.0.1", "m1"));
		main.sendBroadcast(new Intent(SmartPlugService.INTENT_STR));
		Host.idle();
		ListView list = main.findViewById(R.id.device_list);
		// Position 0 travels as LIST_INDEX in the intent of the started activity.
		shadowOf(list).performItemClick(0);

		// The next started intent carries that index into the detail screen.
		DeviceDetailActivity detail = Host.open(DeviceDetailActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Kitchen", ((TextView) detail.findViewById(R.id.device_name)).getText().toString());
		assertEquals("Offline, last known host 127.0.0.1",
				((TextView) detail.findViewById(R.id.deviceStatus)).getText().toString());
		// No view with the graphing_area id remains, and the last child of the detail layout is
		// the chart view.
		assertNull(detail.findViewById(R.id.graphing_area));
		LinearLayout detailLayout = detail.findViewById(R.id.device_detail);
		assertTrue(detailLayout.getChildAt(detailLayout.getChildCount() - 1) instanceof GraphicalView);
	}
}
