package com.ti.cc31xxsmartplug;

import android.os.Bundle;

/**
 * Hosts the DeviceDetailFragment of the device at the intent's LIST_INDEX.
 */
public class DeviceDetailActivity extends SmartPlugBaseActivity {

	private DeviceDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
}
