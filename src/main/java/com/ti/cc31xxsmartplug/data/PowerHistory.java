/*
 * Pairs one active-power reading with its time value.
 */
package com.ti.cc31xxsmartplug.data;

public class PowerHistory{
	public float value;
	public long time;
	public PowerHistory(long x, float y)
	{
		time =x;
		value =y;
	}
}
