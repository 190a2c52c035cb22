package eu.evmenia.videophone.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import eu.evmenia.videophone.VPLogging;
import eu.evmenia.videophone.VPMainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued log entries to android.util.Log and, while "enableLogs" is set, to one file per
 * day (logs/vp-yyyyMMdd.log). Runs on its own thread.
 */
public class LogFileInfo implements Runnable {
    final LinkedBlockingQueue<LogEntry> queue;
    final SharedPreferences preferences;
    // Only used by the writer thread.
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogFileInfo(LinkedBlockingQueue<LogEntry> queue, SharedPreferences preferences) {
        this.queue = queue;
        this.preferences = preferences;
    }

    /** Queues the line; the queue is unbounded, so this never blocks. */
    public void log(String message, String tag) {
        queue.offer(new LogEntry(message, tag));
    }

    @Override
    public void run() {
        try {
            while (true) {
                write(queue.take());
            }
        } catch (InterruptedException e) {
            // thread ends
        }
    }

    private void write(LogEntry entry) {
        Log.d(entry.tag, entry.message);
        // No file until VPMainActivity has set its context.
        Context context = VPMainActivity.appContext;
        if (context == null || !preferences.getBoolean("enableLogs", false)) {
            return;
        }
        File dir = VPLogging.getLogDir(context);
        dir.mkdirs();
        Date date = new Date(entry.time);
        File file = new File(dir, "vp-" + dayFormat.format(date) + ".log");
        try {
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(timeFormat.format(date) + " " + entry.tag + ": " + entry.message + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w("LogFileInfo", "can't write log file: " + e.getMessage());
        }
    }
}
