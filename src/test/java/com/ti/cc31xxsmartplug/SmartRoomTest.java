/*
 * Drives SmartPlugService under Robolectric through broadcasts on its Smart Room filter, then
 * checks the device-name answers it broadcasts back, the device list on the main screen, and what
 * stopping the service releases. MainActivity is brought up with Host.start. Each request counts
 * the broadcasts that already exist, sends, idles, and keeps only the later broadcasts whose op
 * code is the device-names answer. The first test adds a device and connects it to a loopback
 * TestPlug; the second stops the service from the menu and then destroys it.
 */
package com.ti.cc31xxsmartplug;

import static com.ti.cc31xxsmartplug.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ti.cc31xxsmartplug.service.SmartPlugService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-12: the Smart Room's requests and stopping the service. */
@RunWith(RobolectricTestRunner.class)
public class SmartRoomTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a Smart Room request and returns the service's device-name answers that follow it. */
	private List<Intent> request(Intent request) {
		// Broadcasts from earlier requests in the same test stay in the shadow's list, so this
		// count lets the skip below drop them.
		int sent = shadowOf(app).getBroadcastIntents().size();
		app.sendBroadcast(request.setAction(SmartPlugService.SR_INTENT_FILTER));
		Host.idle();
		// The service's other broadcasts, and the request itself, are filtered out by op code, so
		// an empty list means no names answer came.
		return shadowOf(app).getBroadcastIntents().stream().skip(sent).filter(answer -> SmartPlugService.ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES
				.equals(answer.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_OP_CODE))).collect(Collectors.toList());
	}

	private List<Intent> askNames() {
		return request(new Intent().putExtra(SmartPlugService.BROADCAST_TO_SP_OP_CODE, SmartPlugService.BROADCAST_TO_SP_01_DETAIL_GET_DEVICE_NAMES));
	}

	@Test
	public void smartRoomAddsADeviceAndGetsTheNames() throws Exception {
		MainActivity main = Host.start();
		try (TestPlug plug = new TestPlug()) {
			Intent add = new Intent().putExtra(SmartPlugService.BROADCAST_TO_SP_OP_CODE, SmartPlugService.BROADCAST_TO_SP_03_ADD_DEVICE)
					.putExtra(SmartPlugService.BROADCAST_TO_SP_03_ADD_DEVICE_HOSTNAME, "Desk")
					.putExtra(SmartPlugService.BROADCAST_TO_SP_03_ADD_DEVICE_HOSTADDRESS, "127.0.0.1");
			// only a sender that holds the Smart Room permission is heard
			assertTrue(request(add).isEmpty());
			// Without the permission the add request is ignored, so the pool stays empty.
			assertTrue(Host.service.get().devicePool.isEmpty());
			shadowOf(app).grantPermissions(SmartPlugService.SR_PERMISSION);
			// get(0) throws if the permitted request produced no answer.
			Intent answer = request(add).get(0);
			// Per-device keys are the prefix plus the index, so the first device's name sits under
			// ITEM0.
			assertEquals("Desk", answer.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_ITEM + 0));
			ListView list = main.findViewById(R.id.device_list);
			assertEquals("Desk", ((TextView) list.getChildAt(0)).getText().toString());

			// The call blocks until the app connects to the plug's port or TestPlug's 20 s timeout
			// ends.
			plug.accept();
			assertTrue(waitFor(() -> Host.service.get().devicePool.get(0).isSocketLive()));
			answer = askNames().get(0);
			assertEquals(1, answer.getIntExtra(SmartPlugService.ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_NUM_DEVICES, 0));
			assertEquals("127.0.0.1", answer.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_03_GIVE_DEVICE_ID_ITEM + 0));
			// The status reads Online only once the device's socket is live, which is why the test
			// waits for that first.
			assertEquals("Online", answer.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_03_GIVE_DEVICE_STATUS + 0));
		}
	}

	@Test
	public void stopServiceReleasesItAndEndsTheRequests() {
		MainActivity main = Host.start();
		shadowOf(app).grantPermissions(SmartPlugService.SR_PERMISSION);
		shadowOf(main).clickMenuItem(R.id.kill_service);
		// Robolectric only records the stop request, so the service has not yet been destroyed at
		// this point.
		assertEquals(SmartPlugService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The destroy is run explicitly so that the service's teardown takes place: the toast, the
		// wake lock release and leaving the foreground.
		Host.service.destroy();
		assertEquals("Smart Plug Service destroyed ...", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(Host.service.get()).isForegroundStopped());
		// Even though the permission was granted, the destroyed service gives no names answer.
		assertTrue(askNames().isEmpty());
	}
}
