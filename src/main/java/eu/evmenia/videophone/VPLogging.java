package eu.evmenia.videophone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.evmenia.videophone.logging.PeriodicLoggingAlarm;

import java.io.File;
import java.util.ArrayList;

/**
 * Log file actions. Writing to the files is switched by the "enableLogs" preference, which
 * LogFileInfo reads for each line. Calls without a Context use VPMainActivity.appContext.
 */
public final class VPLogging {

    private VPLogging() {}

    /** Folder "logs" in the app's files dir. */
    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    /** Logs a line and, with alsoAlarm, sets the periodic alarm as the preferences say. */
    public static void startLogging(boolean alsoAlarm) {
        VPService.logger.log("logging started", "LOG");
        Context context = VPMainActivity.appContext;
        if (alsoAlarm && context != null) {
            PeriodicLoggingAlarm.schedule(context);
        }
    }

    /** Logs a line and, with alsoAlarm, cancels the periodic alarm. */
    public static void stopLogging(boolean alsoAlarm) {
        VPService.logger.log("logging stopped", "LOG");
        Context context = VPMainActivity.appContext;
        if (alsoAlarm && context != null) {
            PeriodicLoggingAlarm.cancel(context);
        }
    }

    public static void sendRecentLogs() {
        if (VPMainActivity.appContext != null) {
            sendRecentLogs(VPMainActivity.appContext);
        }
    }

    /**
     * Offers all log files (LoggingThread keeps only the last 7 days) to the system's send
     * chooser. Does nothing when there are none.
     */
    public static void sendRecentLogs(Context context) {
        File[] files = getLogDir(context).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("text/plain");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Deletes all log files. */
    public static void deleteLogs(Context context) {
        File[] files = getLogDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
