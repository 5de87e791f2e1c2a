/*
 * Represents one smart plug keyed by MAC address, pairing its name, last IP address and threshold
 * with a DataSet of readings and the socket and TCP thread used to reach it. The constructor
 * builds a fresh DataSet and Bundle. getData hands out the live reference, so changes made through
 * it are seen by every holder until setData swaps it.
 */
package com.ti.cc31xxsmartplug.data;

import android.os.Bundle;

import com.ti.cc31xxsmartplug.service.SmartPlugServiceTCPThread;

import java.net.Socket;

public class Device {
    /**
     * Device Identifier, Mac Address.
     */
    private String mac_address;

    /**
     * Human readable name for the plug.
     */
    public String name;

    /**
     * Last known device IP address;
     */
    public String address;

    /**
     * Active device Data.
     */
    private DataSet data;

    private boolean previousSession;

    /**
     * Current threshold.
     */
    public int currentThreshold;

    public Socket s;

    public SmartPlugServiceTCPThread tt;

    /**
     * The last IP Address host name of the device.
     */
    public String last_known_host;

    public Bundle bundle;
    
    public Device(String name, String address, String mac_address) {
    	// all constructor arguments must be non-null
    	if (name != null && address != null && mac_address != null) {
    		this.name = name;
    		this.address = address;
    		this.mac_address = mac_address;
    		this.previousSession = false;
    		this.currentThreshold = 0;
            data = new DataSet();
            last_known_host = null;
            bundle = new Bundle();
    	} else {
    		// Because a null argument is rejected here, a new Device always has an address, so
    		// knownHost starts out true and turns false only if the public address field is later
    		// set to null.
    		throw new NullPointerException("Null String when initializing the device");
    	}
    }

    public String getMAC() {
        return mac_address;
    }
    
    public boolean knownHost() {
        if (this.address != null) return true;
        return false;
    }

    public void setData(DataSet d) {
        data = d;
    }

    public DataSet getData() {
        return data;
    }
    
    @Override
    public String toString() {
        return this.name;
    }

    public boolean isSocketLive() {
        // A socket that was never assigned counts as not live; isClosed reports only a local
        // close, so a link the peer dropped still reads as live.
        if (s == null)
            return false;
        else
            return !s.isClosed();
    }

    public void setPreviousSession(boolean b) {
        previousSession = b;
    }

    public boolean hasPreviousSession() {
        return previousSession;
    }
}
