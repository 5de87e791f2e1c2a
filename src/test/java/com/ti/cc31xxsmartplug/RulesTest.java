/*
 * Tests how the chart picks its time window and Y range, both from stored history and from live
 * readings, by reflection on DeviceDetailFragment's private fields. It also checks that a reading
 * arriving before the fragment's first layout is skipped and the next one is shown. Finally, it
 * checks that a plug going silent past the read timeout is reported and reconnected. field() reads
 * any declared private field by name, fragment() finds the fragment in its container, and
 * assertWindow compares the renderer's axes, exactly on X and within 0.001 on Y.
 */
package com.ti.cc31xxsmartplug;

import static com.ti.cc31xxsmartplug.Host.text;
import static com.ti.cc31xxsmartplug.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ti.cc31xxsmartplug.data.DataSet;
import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.data.PowerHistory;
import com.ti.cc31xxsmartplug.service.SmartPlugService;
import com.ti.cc31xxsmartplug.service.SmartPlugServiceTCPThread;

import java.lang.reflect.Field;
import java.time.Duration;

import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The rules that the live readings rest on: the chart's window and Y axis, updates before the first layout, the read timeout. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Serves both as the chart window's length and as the age cut-off for stored history.
	 */
	private static final int MINUTES_5 = DeviceDetailFragment.GRAPH_INTERVAL;

	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static DeviceDetailFragment fragment(DeviceDetailActivity detail) {
		return (DeviceDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.device_detail_container);
	}

	static void assertWindow(XYMultipleSeriesRenderer chart, double xMin, double xMax, double yMin, double yMax) {
		assertEquals(xMin, chart.getXAxisMin(), 0);
		assertEquals(xMax, chart.getXAxisMax(), 0);
		assertEquals(yMin, chart.getYAxisMin(), 0.001);
		assertEquals(yMax, chart.getYAxisMax(), 0.001);
	}

	@Test
	public void chartShowsTheLastFiveMinutesOfHistory() throws Exception {
		Host.start();
		long now = System.currentTimeMillis();
		Host.service.get().devicePool.add(new Device("Kitchen", "127.0.0.1", "m1"));
		DataSet data = Host.service.get().devicePool.get(0).getData();
		// This point is older than the window by 100000 ms, so it is left out of the chart.
		data.activePowerHistory.add(new PowerHistory(now - MINUTES_5 - 100000, 1));
		data.activePowerHistory.add(new PowerHistory(now - 60000, 20));
		data.activePowerHistory.add(new PowerHistory(now - 30000, 60));
		DeviceDetailFragment fragment = fragment(Host.open(DeviceDetailActivity.class, null));

		TimeSeries series = (TimeSeries) field(fragment, "activePowerTS");
		assertEquals(2, series.getItemCount());
		XYMultipleSeriesRenderer chart = (XYMultipleSeriesRenderer) field(fragment, "multiple_chartRenderer");
		double start = (Long) field(fragment, "fragmentStartingTime");
		// The window ends at the fragment's start time. The expected Y range of 10 to 70 lies 10
		// beyond the two kept values, 20 and 60.
		assertWindow(chart, start - MINUTES_5, start, 10, 70);
	}

	@Test
	public void liveReadingsSlideTheWindowAndFitTheYAxis() throws Exception {
		DeviceDetailFragment fragment = fragment(Host.openKitchen());
		DataSet data = fragment.getCurrentDevice().getData();
		XYMultipleSeriesRenderer chart = (XYMultipleSeriesRenderer) field(fragment, "multiple_chartRenderer");
		TimeSeries series = (TimeSeries) field(fragment, "activePowerTS");
		// Readings are fed straight to normalDataUpdate, with no socket involved, using this base
		// time.
		long t = (Long) field(fragment, "fragmentStartingTime") + 1000;

		// the first reading anchors the window, and stays in it
		data.activePower = 3;
		fragment.normalDataUpdate(SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL, t, -1);
		// For the single value 3, the expected Y range is 0 to 13.
		assertWindow(chart, t, t + MINUTES_5, 0, 13);

		data.activePower = 4;
		fragment.normalDataUpdate(SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL, t + 1000, -1);
		// With 3 and 4 in the series, the expected range shrinks to 0 to 5, and the window does
		// not move.
		assertWindow(chart, t, t + MINUTES_5, 0, 5);

		data.activePower = 60;
		long late = t + MINUTES_5 + 1;
		// This time is one millisecond past the window. The point at t is now older than late
		// minus MINUTES_5 and drops out, leaving 4 and 60, and the window now ends at late.
		fragment.normalDataUpdate(SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL, late, -1);
		assertWindow(chart, late - MINUTES_5, late, 0, 74);
		assertEquals(2, series.getItemCount());
		assertEquals(t + 1000, series.getX(0), 0);
	}

	@Test
	public void readingBeforeTheFirstLayoutIsLeftForTheNext() {
		MainActivity main = Host.start();
		Device kitchen = new Device("Kitchen", "127.0.0.1", "m1");
		Host.service.get().devicePool.add(kitchen);
		kitchen.getData().activePower = 5;
		// frames wait, so the fragment is added once the service is bound, and laid out later
		ShadowChoreographer.setPaused(true);
		// setup() resumes the activity, but with frames paused it is not laid out yet.
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent(main, DeviceDetailActivity.class)).setup().get();
		// queued before the fragment is added, this reading comes before its first layout and chart
		Host.service.get().updateUI(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE, kitchen, SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL, System.currentTimeMillis(), -1, 0);
		// This first update reaches the receiver while the fragment is not yet laid out, so it is
		// ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowChoreographer.setPaused(false);
		// Unpausing lets the layout pass run and the chart be built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Sent after the layout, this update is shown: activePower 5 appears as 5.00.
		Host.service.get().updateUI(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE, kitchen, SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL, System.currentTimeMillis(), -1, 0);
		Host.idle();
		assertEquals("5.00", text(detail, R.id.power));
	}

	@Test
	public void readTimeoutReportsAndReconnects() throws Exception {
		try (TestPlug plug = new TestPlug()) {
			DeviceDetailActivity detail = Host.connect(plug);
			// power saving off, 1 s interval: the app now waits 1 << 11 ms for data
			plug.send(64, (byte) 0, (byte) 1, 5000);
			// The screen shows the timeout in the power field, and the plug then accepts the new
			// socket from the reconnect.
			assertTrue(waitFor(() -> text(detail, R.id.power).equals("data read timeout")));
			assertEquals("Disabled", text(detail, R.id.powerSaving));
			plug.accept();
			// The raw value 100 shows as 1.00 once the new connection is live.
			plug.send(1, 100, 0, 0, 0, 0, 0, 0, 0, 0);
			assertTrue(waitFor(() -> text(detail, R.id.power).equals("1.00")));
		}
	}
}
