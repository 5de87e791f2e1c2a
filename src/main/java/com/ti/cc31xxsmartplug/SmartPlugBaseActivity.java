package com.ti.cc31xxsmartplug;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugService;

/**
 * The screens' common part: binds the SmartPlugService and adds devices by hand.
 */
public class SmartPlugBaseActivity extends FragmentActivity {

	public ConnectivityManager connManager;

	private SmartPlugService SPS;

	private ServiceConnection SPSConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SPS = ((SmartPlugService.LocalBinder) binder).getService(SmartPlugBaseActivity.this);
			onServiceBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			SPS = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		bindService(new Intent(this, SmartPlugService.class), SPSConnection, 0);
	}

	@Override
	protected void onDestroy() {
		unbindService(SPSConnection);
		super.onDestroy();
	}

	/**
	 * Called once the service is bound and getService() returns it.
	 */
	protected void onServiceBound() {
	}

	/**
	 * Called when a device joins the service's device pool.
	 */
	protected void onDevicePoolChanged() {
	}

	public SmartPlugService getService() {
		return SPS;
	}

	public int dp_to_pixel(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Asks for the device's name, address and MAC. Without a fragment a new device joins the
	 * device pool; with one, the fragment's device takes the typed address. Either is then
	 * connected.
	 */
	public void manual_add_device_and_execute(final SmartPlugBaseActivity act, final DeviceDetailFragment fragment,
											  String name, String address, String mac) {
		View dialog_view = act.getLayoutInflater().inflate(R.layout.dialog_manual_add_device, null);
		final EditText nameInput = (EditText) dialog_view.findViewById(R.id.additional_device_name);
		final EditText addressInput = (EditText) dialog_view.findViewById(R.id.additional_device_address);
		final EditText macInput = (EditText) dialog_view.findViewById(R.id.additional_device_mac);
		nameInput.setText(name);
		addressInput.setText(address);
		macInput.setText(mac);

		AlertDialog addDeviceDialog = new AlertDialog.Builder(act).create();
		addDeviceDialog.setTitle("Add Device");
		addDeviceDialog.setView(dialog_view);
		addDeviceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newAddress = addressInput.getText().toString();
				int index;
				if (fragment == null) {
					// like a device added by the Smart Room, one without a MAC is known by its address
					String newMac = macInput.getText().toString();
					act.getService().devicePool.add(new Device(nameInput.getText().toString(), newAddress,
							newMac.isEmpty() ? newAddress : newMac));
					index = act.getService().devicePool.size() - 1;
					act.onDevicePoolChanged();
				} else {
					fragment.getCurrentDevice().address = newAddress;
					index = fragment.getCurrentDeviceIndex();
				}
				act.getService().executeServiceTCP(index, newAddress);
			}
		});
		addDeviceDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
		addDeviceDialog.show();
	}
}
