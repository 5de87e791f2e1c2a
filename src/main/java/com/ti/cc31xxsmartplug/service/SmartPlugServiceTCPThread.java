package com.ti.cc31xxsmartplug.service;

import android.os.AsyncTask;
import android.util.Log;

import com.ti.cc31xxsmartplug.data.DataSet;
import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.data.PowerHistory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * a background task maintaining the connection to the remote
 * device and updating the UI through the SmartPlugService.
 */
public class SmartPlugServiceTCPThread extends AsyncTask<String, Long, Void> {
	private String DEBUG_CLASS;

	private SmartPlugService SPS;
	private Device thisDevice;
	
	public byte[] bufferToSend;

	public static final int CONNECTION_RETRY = 5;
	public static final int TCP_PORT = 1204;
	private static final int SOCKET_CREATE_TIMEOUT = 4000;
	private static final int SEND_TEXT_RETRY_MAX = 0;
	public static final int MAX_BUFF_SIZE = 37; // 1(header) + 4(active power) + 4(voltage) + 4 (current) + 4(freq.) + 4 (reactive power) + 4 (power factor) + 4 (apparent power) + 4 (lifetime energy) + 4(timestamp)	
	private int READ_TIMEOUT = 10000; // this device's, set from its power saving status

	// also used by the SmartPlugService as an interface for receiving data
	public static final int GUI_UPDATE_NORMAL = 10; 					// real-time power, current, voltage, power factor, energy, timestamp in the class
	public static final int GUI_UPDATE_HOURLY_AVERAGE_POWER = 11; // hourly average power and system time
	public static final int GUI_UPDATE_DEVICE_ON_OFF = 12; 				// ON/OFF state in an unsigned char + system time
	public static final int GUI_UPDATE_OVER_POWER = 13; 				// system time when alert got received
	public static final int GUI_UPDATE_POWER_SAVING_STATUS = 14; 				// power saving on/off, power update interval in an unsigned char + current system time
	
	public static final int GUI_UPDATE_SOCKET_CREATION_SUCCESS = 0;
	public static final int GUI_UPDATE_SOCKET_CREATION_ERROR   = -1;
	public static final int GUI_UPDATE_CANNOT_CREATE_SOCKET    = -2;
	
	public static final int GUI_UPDATE_DEVICE_DISCONNECTED     = -3;
	public static final int GUI_UPDATE_DATA_READ_TIMEOUT       = -4;

	public volatile boolean flag_TCPRunning;
	public volatile boolean flag_SendText;

	private InetAddress EVMHost;
	private BufferedOutputStream out;
	private BufferedInputStream in; // one per socket, so that no data that it has read ahead is lost

	public SmartPlugServiceTCPThread(SmartPlugService SPS, Device device) {
		this.SPS = SPS;
		thisDevice = device;
		thisDevice.setData(new DataSet()); // allocate new data, avoiding repetitive allocation in derived methods

		flag_TCPRunning = true;
		flag_SendText = false;
		bufferToSend = null;
		// a new connection of the device keeps the read timeout of its last one
		if (device.tt != null)
			READ_TIMEOUT = device.tt.READ_TIMEOUT;

		DEBUG_CLASS = thisDevice + " TCPThread";
		Log.d(DEBUG_CLASS, "Initialization Done");
	}

	@Override
	protected Void doInBackground(String... address) {
		
		try {
			EVMHost = InetAddress.getByName(address[0]);
		} catch (UnknownHostException e) {
			Log.e(DEBUG_CLASS, "[onProgressUpdate] cannot find host name: " + address[0]);
		}
				
		boolean success = socketCreation(EVMHost);

		if (success) {
			
			if (thisDevice.hasPreviousSession())
				thisDevice.getData().activePowerHistory.add(new PowerHistory(System.currentTimeMillis(), 0));				
			
			while (flag_TCPRunning) {
				if (isCancelled()) {
					Log.d(DEBUG_CLASS, "[acceptingServerData] User cancels");
					try {
						thisDevice.s.close();
						Log.d(DEBUG_CLASS, "TCP Socket closed");
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				sendingDataToServer();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				};
				success = acceptingServerData();
				
				if (!success) {
					try {
						thisDevice.s.close();
					} catch (IOException e2) {

					}
					flag_TCPRunning = socketCreation(EVMHost);
				}
			}
		}
		
		Log.d(DEBUG_CLASS, "Stop receiving data");
		return null;
	}

	private boolean socketCreation(InetAddress address) {
		
		if (address == null)
			return false;
		
		for (int retry = 1; retry <= CONNECTION_RETRY; retry++) {
			try {
				thisDevice.s = new Socket();
				thisDevice.s.connect(new InetSocketAddress(address, TCP_PORT), SOCKET_CREATE_TIMEOUT);
				in = new BufferedInputStream(thisDevice.s.getInputStream());
				thisDevice.address = EVMHost.getHostAddress();
				thisDevice.last_known_host = address.getHostAddress();
				
				try {
					thisDevice.s.setSoTimeout(READ_TIMEOUT);
				} catch (SocketException e) {
					e.printStackTrace();
				}
				
				Log.d(DEBUG_CLASS, "[socketCreation] getting data...");
				this.publishProgress((long)GUI_UPDATE_SOCKET_CREATION_SUCCESS, (long)-1, (long)-1, (long)-1);
				return true;
				
			} catch (IOException e1) {
				if (!flag_TCPRunning)
					return false;
				Log.e(DEBUG_CLASS, "[socketCreation] Host "
						+ address.getHostAddress() + " Error, retry# " + retry);
				this.publishProgress((long)GUI_UPDATE_SOCKET_CREATION_ERROR, (long)-1, (long)retry, (long)-1);
			} catch (IllegalArgumentException e) {
				Log.e(DEBUG_CLASS, "[socketCreation] IllegalArgumentException Error, retry# " + retry);
			}
		}
		
		// case can't find module FOR GOOD
		this.publishProgress((long)GUI_UPDATE_CANNOT_CREATE_SOCKET, (long)-1, (long)-1, (long)-1);
		return false;
	}

	private void sendingDataToServer() {
		try {
			out = new BufferedOutputStream(thisDevice.s.getOutputStream());
		} catch (IOException e1) {
			Log.d(DEBUG_CLASS, "Output Stream Error");
			return;
		}
		if (flag_SendText == true) {
			for (int send_text_retry = 0; send_text_retry <= SEND_TEXT_RETRY_MAX; send_text_retry++) {
				try {	
					out.write(bufferToSend);
					out.flush();
					Log.d(DEBUG_CLASS, "[sendingDataToServer] "
							+ String.format("0x%2x", bufferToSend[0]) + " Command sent");
					
					bufferToSend = null;
					 // application level data get lost is occasionally seen, so wait for a while is necessary.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {	
					}					
				} catch (IOException e3) {
					Log.e(DEBUG_CLASS, "[sendingDataToServer] Send command error");
				}
			}

			flag_SendText = false;
		}
	}

	private boolean acceptingServerData() {
		long dataReceivedTime;
		// device stream, over power, data.
		byte[] packetBuffer = new byte[MAX_BUFF_SIZE];

		int res;

		try {
			dataReceivedTime = System.currentTimeMillis();
			try {
				// the op code, then the rest of its packet, which may come in several reads
				res = in.read(packetBuffer, 0, 1);
				for (int length = packetLength(packetBuffer[0]); res != -1 && res < length; ) {
					int more = in.read(packetBuffer, res, length - res);
					res = more == -1 ? -1 : res + more;
				}
				if (res == -1) {
					Log.e(DEBUG_CLASS, "[acceptingServerData] buffer read end of stream");
					this.publishProgress(
							(long)GUI_UPDATE_DEVICE_DISCONNECTED ,
							(long)-1,
							(long)-1,
							(long)-1);
					flag_TCPRunning = false;
				} else {
					decodePacketAndProcess(packetBuffer, res, dataReceivedTime);
				}
			} catch (SocketTimeoutException e2) {
				Log.e(DEBUG_CLASS, "[acceptingServerData] buffer read timeout");
				this.publishProgress((long)GUI_UPDATE_DATA_READ_TIMEOUT, (long)-1, (long)-1, (long)-1);
				return false;
			}
		} catch (IOException e1) {
			Log.e(DEBUG_CLASS, "[acceptingServerData] input stream error");
			return false;	
		}
		
		return true;
	}
	
	// each packet's length by its op code, as decodePacketAndProcess reads it; an unknown op code is one byte
	private static int packetLength(byte op) {
		switch (op) {
		case 1: return MAX_BUFF_SIZE;
		case 2: return 9;  // 1 + 4 (hourly average power) + 4 (timestamp)
		case 4: return 6;  // 1 + 1 (on/off) + 4 (timestamp)
		case 8: return 5;  // 1 + 4 (timestamp)
		case 64: return 7; // 1 + 1 (power saving on/off) + 1 (update interval) + 4 (timestamp)
		default: return 1;
		}
	}

	private void decodePacketAndProcess(byte[] packetBuffer, long bufferSize, long dataReceivedTime) {
		// this array is created, because java treats byte as signed value, so when the decode has to deal with 0x80 = 128, it will behave wrong
		byte OP_CODE = packetBuffer[0];
		// convert to the unsigned value
		int[] intarr = new int[(int) bufferSize];
		for (int i = 0; i < bufferSize; i++)
			intarr[i] = packetBuffer[i] & 0x000000FF;

		switch (OP_CODE) {
		case 1: // real-time measurements
			thisDevice.getData().activePower = (float)(((intarr[4] << 24) | (intarr[3] << 16) | (intarr[2] << 8) | intarr[1]) /100.0);
			thisDevice.getData().voltage = (float)(((intarr[8] << 24) | (intarr[7] << 16) | (intarr[6] << 8) | intarr[5]) /100.0);
			thisDevice.getData().current = (float)(((intarr[12] << 24) | (intarr[11] << 16) | (intarr[10] << 8) | intarr[9]) /1000.0);
			thisDevice.getData().frequency = (float)(((intarr[16] << 24) | (intarr[15] << 16) | (intarr[14] << 8) | intarr[13]) /100.0);
			thisDevice.getData().var = (float)(((intarr[20] << 24) | (intarr[19] << 16) | (intarr[18] << 8) | intarr[17]) /100.0);
			thisDevice.getData().cos = (float)(((intarr[24] << 24) | (intarr[23] << 16) | (intarr[22] << 8) | intarr[21]) /10000.0);
			thisDevice.getData().va = (float)(((intarr[28] << 24) | (intarr[27] << 16) | (intarr[26] << 8) | intarr[25]) /100.0);
			thisDevice.getData().totalPowerConsumption = (((intarr[32] << 24) | (intarr[31] << 16) | (intarr[30] << 8) | intarr[29]));
			thisDevice.getData().timestamp = (((intarr[36] << 24) | (intarr[35] << 16) | (intarr[34] << 8) | intarr[33]));
			
			this.publishProgress((long)GUI_UPDATE_NORMAL,
					dataReceivedTime,
					(long)-1,
					(long)-1);
			break;
		case 2: // hourly average power
			thisDevice.getData().hourly_average_power = (float)(((intarr[4] << 24) | (intarr[3] << 16) | (intarr[2] << 8) | intarr[1]) /100.0);
			thisDevice.getData().timestamp = (((intarr[8] << 24) | (intarr[7] << 16) | (intarr[6] << 8) | intarr[5]));
			this.publishProgress((long)GUI_UPDATE_HOURLY_AVERAGE_POWER,
					dataReceivedTime,
					(long)-1,
					(long)-1);
			break;
		case 4: // device on/off
			thisDevice.getData().device_on_off = intarr[1];
			thisDevice.getData().timestamp = (((intarr[5] << 24) | (intarr[4] << 16) | (intarr[3] << 8) | intarr[2]));
			this.publishProgress((long)GUI_UPDATE_DEVICE_ON_OFF,
					dataReceivedTime,
					(long)-1,
					(long)intarr[1]);
			break;
		case 8: // over power alert
			thisDevice.getData().timestamp = (((intarr[4] << 24) | (intarr[3] << 16) | (intarr[2] << 8) | intarr[1]));
			this.publishProgress((long)GUI_UPDATE_OVER_POWER,
					dataReceivedTime,
					(long)-1,
					(long)-1);
			break;	
		case 64: // power saving status
			thisDevice.getData().power_save_on_off = intarr[1];
			thisDevice.getData().update_interval = intarr[2];
			thisDevice.getData().timestamp = (((intarr[6] << 24) | (intarr[5] << 16) | (intarr[4] << 8) | intarr[3]));
			READ_TIMEOUT = thisDevice.getData().update_interval << 11;			
			try {
				thisDevice.s.setSoTimeout(READ_TIMEOUT);
			} catch (SocketException e) {			
				e.printStackTrace();
			}			
			this.publishProgress((long)GUI_UPDATE_POWER_SAVING_STATUS,
					dataReceivedTime,
					(long)-1,
					(long)-1);
			break;
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		SPS.updateUI(SmartPlugService.ACTIVITY_UPDATE_01_TCP_THREAD_UPDATE, thisDevice, progress[0].intValue(), progress[1], progress[2].intValue(), progress[3]);
		
		switch (progress[0].intValue()) {
			case GUI_UPDATE_SOCKET_CREATION_SUCCESS:
				
			case GUI_UPDATE_SOCKET_CREATION_ERROR:					
			case GUI_UPDATE_CANNOT_CREATE_SOCKET:
			case GUI_UPDATE_DEVICE_DISCONNECTED:	
			case GUI_UPDATE_DATA_READ_TIMEOUT:

			case GUI_UPDATE_HOURLY_AVERAGE_POWER: 
				break;
			case GUI_UPDATE_DEVICE_ON_OFF:
				SPS.SPSNotificationBuilder.setContentText(thisDevice.toString() + " turned " + (thisDevice.getData().device_on_off == 1 ? "On" : "Off"));					
				SPS.startForeground(1, SPS.SPSNotificationBuilder.build());	
				break;
			case GUI_UPDATE_NORMAL: 
				// This is for the historic record
				while (thisDevice.getData().activePowerHistory.size() > thisDevice.getData().activePowerHistory_capacity)
					thisDevice.getData().activePowerHistory.remove(0);
				thisDevice.getData().activePowerHistory.add(new PowerHistory(progress[1], thisDevice.getData().activePower));
				break;				
			case GUI_UPDATE_OVER_POWER:
				SPS.SPSNotificationBuilder.setContentText(thisDevice.toString() + " is overdrawing power, please check.");					
				SPS.startForeground(1, SPS.SPSNotificationBuilder.build());
				break;
			case GUI_UPDATE_POWER_SAVING_STATUS:
				SPS.SPSNotificationBuilder.setContentText(thisDevice.toString() + " power saving " + (thisDevice.getData().power_save_on_off == 0 ? "disabled" : "enabled") + ", update interval: " + 
				String.valueOf(thisDevice.getData().update_interval) + "seconds");					
				SPS.startForeground(1, SPS.SPSNotificationBuilder.build());
				break;
		}
	}

	@Override
	public void onPostExecute(Void result) {
		if (thisDevice.s != null)
			try {
				thisDevice.s.close();
				Log.d(DEBUG_CLASS, "TCP Socket closed");
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		thisDevice.getData().activePowerHistory.add(new PowerHistory(System.currentTimeMillis(), 0));
		thisDevice.setPreviousSession(true);
		
		SPS.updateUI(SmartPlugService.ACTIVITY_UPDATE_02_TCP_THREAD_FINISH, thisDevice, -1, -1, -1, -1);
		
		SPS.SPSNotificationBuilder.setContentText(thisDevice.toString() + " disconnected.");					
		SPS.startForeground(1, SPS.SPSNotificationBuilder.build());			
		Log.d(DEBUG_CLASS, "EXIT"); 
	}

}
