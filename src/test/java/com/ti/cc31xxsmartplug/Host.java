package com.ti.cc31xxsmartplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Android host's part that Robolectric leaves out: it runs the service and hands out its binder. */
class Host {
	static ServiceController<SmartPlugService> service;

	static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(SmartPlugService.class).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SmartPlugService.class), service.get().onBind(null));
		return open(MainActivity.class, null);
	}

	static void wifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** Opens the detail screen of device "Kitchen" at 127.0.0.1, without connecting it. */
	static DeviceDetailActivity openKitchen() {
		MainActivity main = start();
		service.get().devicePool.add(new Device("Kitchen", "127.0.0.1", "m1"));
		return open(DeviceDetailActivity.class, new Intent(main, DeviceDetailActivity.class));
	}

	/** Opens Kitchen's detail screen and connects it to the plug with the connection switch. */
	static DeviceDetailActivity connect(TestPlug plug) throws Exception {
		wifi(true);
		DeviceDetailActivity detail = openKitchen();
		((Switch) detail.findViewById(R.id.device_switch)).performClick();
		plug.accept();
		waitFor(() -> text(detail, R.id.deviceStatus).equals("Online (127.0.0.1)"));
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The controller of the screen that was opened last. */
	static ActivityController<?> opened;

	static <T extends SmartPlugBaseActivity> T open(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		opened = controller;
		idle();
		return controller.get();
	}

	/** Presses a dialog's button; its listener runs from the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, as the TCP thread's progress comes in. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}
}
