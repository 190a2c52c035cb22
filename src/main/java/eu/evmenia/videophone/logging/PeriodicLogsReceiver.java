package eu.evmenia.videophone.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.evmenia.videophone.VPLogging;

/** Receives the PeriodicLoggingAlarm and sends the recent logs. */
public class PeriodicLogsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VPLogging.sendRecentLogs(context);
    }
}
