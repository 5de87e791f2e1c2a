/*
 * Holds one plug's latest electrical readings, its switch and power-save states, and a growing
 * list of timed active-power samples, all as public mutable fields that callers read and write
 * directly.
 */
package com.ti.cc31xxsmartplug.data;

import java.util.ArrayList;

public class DataSet {

    

    /***************************************************************************
     * Constants
     **************************************************************************/
    public final static byte OP_CODE_3_1_1 = 1;
    /**
     * Each op-code constant sets one distinct bit (1, 2, 4 up to 64), so several can be OR-ed into
     * the byte op_code without clashing, and 1 << 6 = 64 still fits in a signed byte.
     */
    public final static byte OP_CODE_3_1_2 = 1 << 1;
    public final static byte OP_CODE_3_1_3 = 1 << 2;
    public final static byte OP_CODE_3_1_4 = 1 << 3;
    public final static byte OP_CODE_3_1_5 = 1 << 4;
    public final static byte OP_CODE_3_1_6 = 1 << 5;
    public final static byte OP_CODE_3_1_7 = 1 << 6;

    public int timestamp = 0;
    /**
     * 300 is only the list's initial capacity; ArrayList grows past it, so this does not cap the
     * history length.
     */
    public int activePowerHistory_capacity = 300;
    public ArrayList<PowerHistory> activePowerHistory = new ArrayList<PowerHistory>(activePowerHistory_capacity);

    public float activePower = 0;
    public int totalPowerConsumption = 0;
    public float voltage = 0;
    public float current = 0;
    public float frequency = 0;
    public float var = 0;
    public float cos = 0;
    public float va = 0;
    public float hourly_average_power = 0;

    public int device_on_off = 0;
    public int power_save_on_off = 0;
    public int update_interval = 2;

    public byte op_code;
}
