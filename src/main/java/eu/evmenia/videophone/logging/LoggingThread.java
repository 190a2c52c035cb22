/*
 * A background thread that prunes the directory VPLogging.getLogDir returns: it sweeps once when
 * started, then again after each hourly sleep, and stops when interrupted. It reads
 * VPMainActivity.appContext on each sweep, so sweeps made before that context is set do nothing.
 */
package eu.evmenia.videophone.logging;

import android.app.AlarmManager;
import android.content.Context;

import eu.evmenia.videophone.VPLogging;
import eu.evmenia.videophone.VPMainActivity;

import java.io.File;

/** Deletes log files older than 7 days, once an hour, until interrupted. */
public class LoggingThread extends Thread {
    static final long KEEP_MILLIS = 7 * AlarmManager.INTERVAL_DAY;
    static final long PERIOD_MILLIS = AlarmManager.INTERVAL_HOUR;

    public LoggingThread() {
        super("LoggingThread");
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            deleteOldLogs();
            try {
                Thread.sleep(PERIOD_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt during the sleep clears the interrupt flag, so returning here is
                // what ends the thread. The loop test covers only interrupts that arrive between
                // sleeps.
                return;
            }
        }
    }

    private void deleteOldLogs() {
        Context context = VPMainActivity.appContext;
        if (context == null) {
            return;
        }
        File[] files = VPLogging.getLogDir(context).listFiles();
        if (files == null) {
            return;
        }
        // Example: if now is day 10 at noon, the cutoff is day 3 at noon, so a file last changed
        // on day 2 is deleted and one changed on day 4 is kept.
        long oldest = System.currentTimeMillis() - KEEP_MILLIS;
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
