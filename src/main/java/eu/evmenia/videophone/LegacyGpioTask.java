/*
 * Pulses one output through GpioService on its own four pins, with no mode setup: params[0] picks
 * a one-based pin and params[1] the hold time in milliseconds.
 */
package eu.evmenia.videophone;

import android.os.AsyncTask;

import com.gpiohw.server.GpioService;

public final class LegacyGpioTask extends AsyncTask<Integer, Object, Object> {

    private GpioService gpioService;
    private final static int[] pins ={17, 18, 19, 20};

    
    @Override
    protected Object doInBackground(Integer... params) {
        // this should not be called from the UI thread of the application
        return pulsePin(params);
    }
    
    private Void pulsePin(Integer... ints) {
        int wait = ints[1];
        int pinIndex = ints[0] - 1;
        
        gpioService = new GpioService();
        if (gpioService != null) {
                // One-based to table index: 1 selects pin 17 and 4 selects pin 20.
                int pin = pins[pinIndex];
                try {
                    VPService.logger.log("setting DIO #" + pin + " on", "DIO_OLD");
                    gpioService.setOn(pin);
                    if (wait == 0) wait = 2000; // default if not configured
                    Thread.sleep(wait);
                    VPService.logger.log("setting DIO #" + pin + " off", "DIO_OLD");
                    // Reached only when setOn and the sleep finish; an exception in either skips
                    // this and is printed.
                    gpioService.setOff(pin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
             }
        return null;
    }
}
