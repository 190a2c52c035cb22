package eu.evmenia.videophone.logging;

/** One log line, queued by LogFileInfo.log and written by its thread. */
public final class LogEntry {
    final String message;
    final String tag;
    final long time;

    LogEntry(String message, String tag) {
        this.message = message;
        this.tag = tag;
        this.time = System.currentTimeMillis();
    }
}
