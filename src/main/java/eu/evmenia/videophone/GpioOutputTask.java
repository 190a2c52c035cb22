/*
 * Pulses one GPIO output in the background: params[0] is a one-based number among four fixed pins
 * and params[1] the on time in milliseconds. All four pins are switched to output mode first; only
 * when every mode change succeeds is the chosen pin set high, held and set low.
 */
package eu.evmenia.videophone;

import android.os.AsyncTask;
import android.os.GpioManager;

public final class GpioOutputTask extends AsyncTask<Integer, Object, Object> {

    private GpioManager gpioManager;
    private final static int[] pins ={8, 9, 204, 205};

    
    @Override
    protected Object doInBackground(Integer... params) {
        // this should not be called from the UI thread of the application
        return pulsePin(params);
    }
    
    private Void pulsePin(Integer... ints) {
        int wait = ints[1];
        // One-based to table index: 1 selects pin 8 and 4 selects pin 205.
        int pinIndex = ints[0] - 1;
        
        boolean success = true;
        gpioManager = (GpioManager)VPMainActivity.appContext.getSystemService("gpio");
        if (gpioManager != null) {
            for(int i=0; i<pins.length; i++){
                // &= keeps success false once any single mode call fails, while the remaining pins
                // are still set.
                success &= gpioManager.GpioSetMode(pins[i], 0);
            }
            VPService.logger.log("configuring all pins as output: " + success, "DIO_NEW");
            
            if (success) {
                int pin = pins[pinIndex];
                try {
                    VPService.logger.log("setting DIO #" + pin + " on", "DIO_NEW");
                    gpioManager.GpioSetValue(pin, 1);
                    if (wait == 0) wait = 2000; // default if not configured
                    Thread.sleep(wait);
                    VPService.logger.log("setting DIO #" + pin + " off", "DIO_NEW");
                    gpioManager.GpioSetValue(pin, 0);
                } catch (Exception e) {
                    // Any exception between the on and off calls, including an interrupted sleep,
                    // skips the off call and is only printed.
                    e.printStackTrace();
                }
             }
        }
        return null;
    }
}
