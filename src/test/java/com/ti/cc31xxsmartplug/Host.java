package com.ti.cc31xxsmartplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ti.cc31xxsmartplug.service.SmartPlugService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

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

	static <T extends SmartPlugBaseActivity> T open(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		idle();
		return controller.get();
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
