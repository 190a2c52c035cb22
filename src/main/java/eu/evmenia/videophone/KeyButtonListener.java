package eu.evmenia.videophone;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Door opener ("main" output); LampButtonListener drives the light ("aux") the same way. The
 * output mode do_mainPref / do_auxPref picks how: "0" the unit's DTMF code in the call, "1" a KNX
 * SOAP request, "2" a pulse on each digital output set for the door ("2") or the light ("3").
 */
class KeyButtonListener implements View.OnClickListener {
    final VPMainActivity activity;
    private final String output;

    KeyButtonListener(final VPMainActivity activity) {
        this(activity, "main");
    }

    KeyButtonListener(final VPMainActivity activity, final String output) {
        this.activity = activity;
        this.output = output;
    }

    public final void onClick(View v) {
        VPService.logger.log("click on " + output + " output button", "MAIN");
        boolean door = output.contentEquals("main");
        SharedPreferences prefs = activity.preferences;
        String mode = prefs.getString("do_" + output + "Pref", "0");
        String timeout = prefs.getString("timeout" + output + "Pref", "");
        if (mode.contentEquals("0")) {
            if (activity.sipCall != null) {
                String DTMF = activity.getCallSetting(activity.sipCall, door ? 1 : 2);
                if (!DTMF.contentEquals("x"))
                    activity.sendDtmf(activity.sipCall, DTMF, door ? 0 : 1);
            }
        } else if (mode.contentEquals("1")) {
            new SoapRequestTask().execute(prefs.getString("knxip" + output + "Pref", ""),
                    prefs.getString("knxid" + output + "Pref", ""), timeout);
        } else if (mode.contentEquals("2")) {
            int wait = timeout.contentEquals("") ? 0 : Integer.parseInt(timeout);
            for (int i = 1; i <= 4; i++) {
                if (prefs.getString("output" + i, "0").contentEquals(door ? "2" : "3")) {
                    if (VPService.gpioMode == 1)
                        new LegacyGpioTask().execute(i, wait);
                    else if (VPService.gpioMode == 2)
                        new GpioOutputTask().execute(i, wait);
                }
            }
        }
    }
}
