// Stand-in for the board's GPIO device (the "gpio" system service): pin values kept in memory, shared by all instances.
package android.os;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GpioManager {
	private static final Map<Integer, Integer> values = new ConcurrentHashMap<>();

	public GpioManager() {
	}

	public boolean GpioSetMode(int pin, int mode) {
		Log.i("GpioManager", "pin " + pin + " mode " + mode);
		return true;
	}

	/** Pins read 1 (idle) until set to 0. */
	public int GpioGetValue(int pin) {
		return values.getOrDefault(pin, 1);
	}

	public void GpioSetValue(int pin, int value) {
		values.put(pin, value);
		Log.i("GpioManager", "pin " + pin + " = " + value);
	}
}
