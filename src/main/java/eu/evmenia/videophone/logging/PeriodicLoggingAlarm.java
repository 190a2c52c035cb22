package eu.evmenia.videophone.logging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Daily alarm that sends the recent logs through PeriodicLogsReceiver. */
public final class PeriodicLoggingAlarm {

    private PeriodicLoggingAlarm() {}

    /** Sets the alarm while "enableLogs" and "sendPeriodicLogs" are set, otherwise cancels it. */
    public static void schedule(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("enableLogs", false) && prefs.getBoolean("sendPeriodicLogs", false)) {
            // First run at the next UTC midnight, so scheduling again on every start does not
            // push the alarm back.
            long first = (System.currentTimeMillis() / AlarmManager.INTERVAL_DAY + 1) * AlarmManager.INTERVAL_DAY;
            alarmManager(context).setInexactRepeating(AlarmManager.RTC, first,
                    AlarmManager.INTERVAL_DAY, pendingIntent(context));
        } else {
            cancel(context);
        }
    }

    public static void cancel(Context context) {
        alarmManager(context).cancel(pendingIntent(context));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, PeriodicLogsReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
