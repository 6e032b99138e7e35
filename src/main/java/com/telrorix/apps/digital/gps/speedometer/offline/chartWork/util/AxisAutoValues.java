/*
 * Plain holder for computed axis values, their decimal count and value count.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chartWork.util;

public class AxisAutoValues{
	public float[] values = new float[0];
	public int decimals;
	public int valuesNumber;
}
