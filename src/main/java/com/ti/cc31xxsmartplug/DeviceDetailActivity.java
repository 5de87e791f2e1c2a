package com.ti.cc31xxsmartplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ti.cc31xxsmartplug.service.SmartPlugService;

/**
 * Hosts the DeviceDetailFragment of the device at the intent's LIST_INDEX and hands it the
 * service's updates for that device.
 */
public class DeviceDetailActivity extends SmartPlugBaseActivity {

	private DeviceDetailFragment fragment;

	private BroadcastReceiver SPSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// the fragment builds its chart on its first layout, so it takes updates from then on
			if (fragment == null || !fragment.isResumed() || !ViewCompat.isLaidOut(fragment.getView()))
				return;
			String op_code = intent.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_OP_CODE);
			if (SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE.equals(op_code)
					&& fragment.getID().equals(intent.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE))) {
				fragment.normalDataUpdate(
						intent.getIntExtra(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE, -5),
						intent.getLongExtra(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_TIME, -1),
						intent.getIntExtra(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_RETRY, -1));
			} else if (SmartPlugService.ACTIVITY_UPDATE_02_TCP_THREAD_FINISH.equals(op_code)
					&& fragment.getID().equals(intent.getStringExtra(SmartPlugService.ACTIVITY_UPDATE_02_TCP_THREAD_FINISH))) {
				fragment.threadFinishUpdate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no fragment is restored: its onCreate needs the service, so it is added anew once bound
		super.onCreate(null);
		setContentView(R.layout.activity_device_detail);
	}

	@Override
	protected void onServiceBound() {
		if (fragment != null)
			return;
		Bundle arguments = new Bundle();
		arguments.putInt(DeviceDetailFragment.LIST_INDEX, getIntent().getIntExtra(DeviceDetailFragment.LIST_INDEX, 0));
		fragment = new DeviceDetailFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().add(R.id.device_detail_container, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(SPSReceiver, new IntentFilter(SmartPlugService.INTENT_STR));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(SPSReceiver);
		super.onPause();
	}

	// the fragment's buttons name these in android:onClick
	public void clearValueMethod(View v) {
		fragment.clearValueMethod(v);
	}

	public void setThresholdMethod(View v) {
		fragment.setThresholdMethod(v);
	}

	public void changePowerSavingMethod(View v) {
		fragment.changePowerSavingMethod(v);
	}
}
