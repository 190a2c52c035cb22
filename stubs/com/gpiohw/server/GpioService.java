// Stand-in for the board's GPIO device (vendor GpioService): pin states kept in memory, shared by all instances.
package com.gpiohw.server;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GpioService {
	private static final Map<Integer, Boolean> pins = new ConcurrentHashMap<>();

	public GpioService() {
	}

	/** Pins read idle ON (true) until something sets them off. */
	public boolean getOnOff(int pin) {
		return pins.getOrDefault(pin, true);
	}

	public void setOn(int pin) {
		pins.put(pin, true);
		Log.i("GpioService", "pin " + pin + " on");
	}

	public void setOff(int pin) {
		pins.put(pin, false);
		Log.i("GpioService", "pin " + pin + " off");
	}
}
