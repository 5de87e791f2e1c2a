package com.ti.cc31xxsmartplug.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ti.cc31xxsmartplug.DeviceDetailActivity;
import com.ti.cc31xxsmartplug.MainActivity;
import com.ti.cc31xxsmartplug.R;
import com.ti.cc31xxsmartplug.SmartPlugBaseActivity;
import com.ti.cc31xxsmartplug.data.Device;

import java.util.ArrayList;

public class SmartPlugService extends Service {
	private String DEBUG_CLASS = "SmartPlugService"; 

	public static final String INTENT_STR = "com.ti.cc31xxsmartplug.SmartPlugService"; // this intent is used by the service to update UI of activity
	
	public static final String ACTIVITY_UPDATE_OP_CODE = "ACTIVITY_UPDATE";
	// the op code instructs what the message is sending
	public static final String ACTIVITY_UPDATE_00_ADAPTER_CREATED			 				= "0";
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE			 				= "1";						// the update may contain several types of information, listed as follows:
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE 			 = "Progress Update";		// the first type of information is progress update, which can further contain multiple infos
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_POWERING	 	 = "device powering";		// this is the additional info which denotes this will have data of showing if the plug is powering
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_TIME= "time";					// this is the additional info which denotes this will have data of the systime when new data is received
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_RETRY = "retry";				// this is the additional info which denotes this will have data of retry number
	public static final String ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_TOTAL_ENERGY		 = "total_energy";		// this is the additional info which denotes this will have data of total_energy
	public static final String ACTIVITY_UPDATE_02_TCP_THREAD_FINISH							= "2";						// TCP thread running has finished
	public static final String ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES							= "3";						// the SR can request to obtain DeviceNamelist from SPA 
	public static final String ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_NUM_DEVICES				= "num_devices";
	public static final String ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_ITEM					= "device_no_";				// denote the elements of list, from 0 to num_devices - 1
	public static final String ACTIVITY_UPDATE_03_GIVE_DEVICE_ID_ITEM						= "device_id_";
	public static final String ACTIVITY_UPDATE_03_GIVE_DEVICE_STATUS						= "device_status_";
	public static final String ACTIVITY_UPDATE_04_GIVE_DEVICE_NOTIFICATIONS					= "4";
	
	
	public static final String SR_INTENT_FILTER 										= "com.ti.cc31xxsmartroom";
	public static final String SR_PERMISSION											= "com.ti.cc31xxsmartplug.permission.SMART_ROOM"; // only a sender holding it reaches SRReceiver
	public static final String BROADCAST_TO_SP_OP_CODE 									= "REQUEST_DATA_FROM_SR";
	public static final String BROADCAST_TO_SP_01_DETAIL_GET_DEVICE_NAMES				= "00010"; // this broadcast op code means the SR wants to get DeviceNamelist from SPA
	public static final String BROADCAST_TO_SP_02_DETAIL_GET_DEVICE_NOTIFICATIONS		= "00020";
	public static final String BROADCAST_TO_SP_03_ADD_DEVICE					 		= "0003";
	public static final String BROADCAST_TO_SP_03_ADD_DEVICE_HOSTNAME							= "00031";
	public static final String BROADCAST_TO_SP_03_ADD_DEVICE_HOSTADDRESS						= "00032";
	
	private final IBinder mBinder = new LocalBinder();
	public ArrayList<Device> devicePool;
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
        public SmartPlugService getService(SmartPlugBaseActivity act) {
        	// called by an activity; the main and detail activities become the target of the foreground notification
        	Intent intent = null;
			if (act instanceof MainActivity) {
				intent = new Intent(act, MainActivity.class);
			} else if (act instanceof DeviceDetailActivity) {
				intent = new Intent(act, DeviceDetailActivity.class);
      		} else {
           		return SmartPlugService.this;
            }
        	
        	PendingIntent pIntent = PendingIntent.getActivity(act, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    		SPSNotificationBuilder.setContentIntent(pIntent);
        	
    		notification = SPSNotificationBuilder.build(); // to restore notification when phone orientation changes

    		startForeground(1, notification); // make sure service won't be killed when the app is in background 
            return SmartPlugService.this;
        }
    }
	
	private PowerManager.WakeLock wl;
	public NotificationCompat.Builder SPSNotificationBuilder; //  for builder style notification
	public Notification notification; // only need it to keep the notification when screen rotates
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, "Smart Plug Service created ...", Toast.LENGTH_SHORT).show();
	 	//Get a wakelock to continue running while screen is off
	    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartPlugService");
	    wl.acquire();
	    
	    devicePool = new ArrayList<Device>();	    
	    SRReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	updateFromSmartRoom(intent);
            }
        };
        registerReceiver(SRReceiver, new IntentFilter(SR_INTENT_FILTER), SR_PERMISSION, null);
		
		SPSNotificationBuilder = new NotificationCompat.Builder(this);
		SPSNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.home_smartplug));
		SPSNotificationBuilder.setSmallIcon(R.drawable.home_smartplug);
		SPSNotificationBuilder.setContentTitle("Smart Plug"); // this facilitates the update of notification later
		
		SPSNotificationBuilder.setAutoCancel(true); // this facilitates the deletion of notification
		
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Log.d(DEBUG_CLASS, "[onStartCommand] Done");
		return START_NOT_STICKY;
	}
		
    private BroadcastReceiver SRReceiver;

	@Override
	public boolean onUnbind(Intent arg0) {
		return super.onUnbind(arg0);
	}

	
	@Override
	public void onDestroy() {
		wl.release();
		unregisterReceiver(SRReceiver);		
		Toast.makeText(this, "Smart Plug Service destroyed ...", Toast.LENGTH_SHORT).show();
		stopForeground(true);
		Log.d(DEBUG_CLASS, "Destroyed");
		super.onDestroy();
	}

	
	public boolean executeServiceTCP(int index, String address) {
		 		
		devicePool.get(index).tt = new SmartPlugServiceTCPThread(this, devicePool.get(index));
		devicePool.get(index).tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address);
		
		return true;
	}
	
	public void updateUI(String type, Device deviceForUpdate, int progress_type, long receiving_time, int retry_num, long dev_powering) {
		Intent i = new Intent(INTENT_STR);
		i.putExtra(ACTIVITY_UPDATE_OP_CODE, type);
		if (type.equals(ACTIVITY_UPDATE_00_ADAPTER_CREATED)) {
			
		} else if (type.equals(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE)) { // Update GUI 
			i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE, deviceForUpdate.getMAC());
			i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE, progress_type);
			if (progress_type == SmartPlugServiceTCPThread.GUI_UPDATE_DEVICE_ON_OFF) {
				i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_POWERING, dev_powering);
			} 
			i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_TIME, receiving_time);				
			i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_ADDITIONAL_RETRY, retry_num);
			i.putExtra(ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE_PROGRESS_TYPE_TOTAL_ENERGY, deviceForUpdate.getData().totalPowerConsumption);		// unpack it in activity		
		} else if (type.equals(ACTIVITY_UPDATE_02_TCP_THREAD_FINISH)) { // Update GUI 
			i.putExtra(ACTIVITY_UPDATE_02_TCP_THREAD_FINISH, deviceForUpdate.getMAC());
		} else if (type.equals(ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES)) {
			// add device list to intent
			i.putExtra(ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_NUM_DEVICES, devicePool.size());
			for (int list = 0 ; list < devicePool.size(); list++) {
				i.putExtra(ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES_ITEM + Integer.toString(list), devicePool.get(list).name);
				i.putExtra(ACTIVITY_UPDATE_03_GIVE_DEVICE_ID_ITEM + Integer.toString(list), devicePool.get(list).getMAC());
				String status = "Offline";
				if (devicePool.get(list).isSocketLive() && devicePool.get(list).s.isConnected())
					status = "Online";					
				i.putExtra(ACTIVITY_UPDATE_03_GIVE_DEVICE_STATUS + Integer.toString(list), status);
			}
		}
		sendBroadcast(i);
	}		
	
	public void updateFromSmartRoom(Intent i) {
		String what_SR_want = i.getStringExtra(BROADCAST_TO_SP_OP_CODE);
		String address = null;		
		if (what_SR_want.equals(BROADCAST_TO_SP_01_DETAIL_GET_DEVICE_NAMES)) {
			updateUI(ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES, null, 0, 0, 0, -1);
		} else if (what_SR_want.equals(BROADCAST_TO_SP_02_DETAIL_GET_DEVICE_NOTIFICATIONS)) {
			;
		} else if (what_SR_want.equals(BROADCAST_TO_SP_03_ADD_DEVICE)) {
			Log.d("HERE","HERE");
			String hostName = i.getStringExtra(BROADCAST_TO_SP_03_ADD_DEVICE_HOSTNAME);
			address = i.getStringExtra(BROADCAST_TO_SP_03_ADD_DEVICE_HOSTADDRESS);
			devicePool.add(new Device(hostName, address, address));					 
			executeServiceTCP(devicePool.size() - 1, address);						
			
			updateUI(ACTIVITY_UPDATE_03_GIVE_DEVICE_NAMES, null, 0, 0, 0, -1);
		}
	}
}
