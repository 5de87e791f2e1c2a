/*
 * Launches the app's device list: it starts SmartPlugService unless it is already running, lets
 * the base activity bind it, and then shows the service's devicePool in a ListView through an
 * ArrayAdapter over that same list. Any broadcast on SmartPlugService.INTENT_STR, and each resume,
 * makes the adapter redraw. Tapping a row opens DeviceDetailActivity with the row position as
 * LIST_INDEX. The menu either adds a device by hand or stops the service and closes the screen.
 */
package com.ti.cc31xxsmartplug;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugService;

/**
 * The launcher: starts the service and lists its devices.
 */
public class MainActivity extends SmartPlugBaseActivity {

	// the theme's text size and colour, read by the chart
	public static float defaultTextSize;
	public static int defaultTextColor;

	private ListView deviceList;
	private ArrayAdapter<Device> deviceListAdapter;

	private BroadcastReceiver SPSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onDevicePoolChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the service runs before the base activity binds it; once running, it is only bound
		if (!serviceRunning())
			startService(new Intent(this, SmartPlugService.class));
		super.onCreate(savedInstanceState);

		// An unstyled TextView built in this activity's context reports the theme's default text
		// size and colour.
		TextView themeText = new TextView(this);
		defaultTextSize = themeText.getTextSize();
		defaultTextColor = themeText.getCurrentTextColor();

		setContentView(R.layout.activity_device_list);
		deviceList = (ListView) findViewById(R.id.device_list);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, DeviceDetailActivity.class);
				// Rows follow devicePool order, so the position is the device's index in the pool.
				intent.putExtra(DeviceDetailFragment.LIST_INDEX, position);
				startActivity(intent);
			}
		});
	}

	private boolean serviceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service, and a service matches by its class name
		// alone.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
			if (SmartPlugService.class.getName().equals(info.service.getClassName()))
				return true;
		return false;
	}

	@Override
	protected void onServiceBound() {
		// The adapter wraps the pool list itself, so notifyDataSetChanged also shows devices added
		// to the pool later.
		deviceListAdapter = new ArrayAdapter<Device>(this, android.R.layout.simple_list_item_1, getService().devicePool);
		deviceList.setAdapter(deviceListAdapter);
	}

	@Override
	protected void onDevicePoolChanged() {
		// The adapter stays null until the service is bound, which can come after onResume or
		// after a broadcast.
		if (deviceListAdapter != null)
			deviceListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(SPSReceiver, new IntentFilter(SmartPlugService.INTENT_STR));
		// The receiver is off while the screen is paused, so pool changes made then are picked up
		// here.
		onDevicePoolChanged();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(SPSReceiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.manual_add_device) {
			// A null fragment takes the add-a-new-device path, with all fields empty.
			manual_add_device_and_execute(this, null, "", "", "");
			return true;
		} else if (item.getItemId() == R.id.kill_service) {
			stopService(new Intent(this, SmartPlugService.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
