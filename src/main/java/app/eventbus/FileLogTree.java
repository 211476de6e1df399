/*
 * Timber tree that ignores VERBOSE and DEBUG entirely. Each other entry is formatted as "time
 * level/tag: message" and passed to AppUtils.logWithService for a per-day file in "logs", then
 * printed to logcat. ASSERT entries go through Log.wtf. isLoggable accepts everything, so all
 * filtering happens in log.
 */
package app.eventbus;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Log tree that writes log lines to a daily local file and to the console.
 * */
public class FileLogTree extends Timber.Tree {

    /**
     * Handed to every file write; being single-threaded, anything submitted to it runs one task at
     * a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @SuppressLint("LogNotTimber")
    @Override
    public void log(int logLevel, String tag, String message, Throwable t) {
        if (!(logLevel == Log.VERBOSE || logLevel == Log.DEBUG)) {
            // The file name holds only day, month and two-digit year, so all entries of one day go
            // to the same file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy", Locale.getDefault());
            String fileName = dateFormat.format(Calendar.getInstance().getTime());
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
            String logTime = displayFormat.format(Calendar.getInstance().getTime());

            String logMessage = "";
            if (logLevel == Log.VERBOSE) logMessage = "V";
            if (logLevel == Log.DEBUG) logMessage = "D";
            if (logLevel == Log.INFO) logMessage = "I";
            if (logLevel == Log.WARN) logMessage = "W";
            if (logLevel == Log.ERROR) logMessage = "E";
            if (logLevel == Log.ASSERT) logMessage = "A";

            if (tag == null) {
                tag = "QTConnect";
            }
            // A null tag has already been replaced by the default tag, and a newline ends every
            // file entry.
            logMessage = String.format("%s %s/%s: %s", logTime, logMessage, tag, message) + "\n";
            AppUtils.logWithService(executor, logMessage, "logs", fileName + ".txt");
        }

        if (logLevel == Log.VERBOSE || logLevel == Log.DEBUG) {
            return;
        }

        // Write to console
        if (message.length() < 4000) {
            if (logLevel == Log.ASSERT) {
                Log.wtf(tag == null ? "QTConnect" : tag, message);
            } else {
                Log.println(logLevel, tag == null ? "QTConnect" : tag, message);
            }
        } else {
            // Split by line, then ensure each line can fit into Log's maximum length
            int i = 0;
            int length = message.length();
            // For each line, this prints chunks of at most 4000 characters, then skips the
            // newline. For example, 9000 characters without a newline print as 0–4000, 4000–8000
            // and 8000–9000.
            while (i < length) {
                int newline = message.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + 4000);
                    String part = message.substring(i, end);
                    if (logLevel == Log.ASSERT) {
                        Log.wtf(tag == null ? "QTConnect" : tag, part);
                    } else {
                        Log.println(logLevel, tag == null ? "QTConnect" : tag, part);
                    }
                    i = end;
                } while (i < newline);
                i++;
            }
        }
    }

    @Override
    public boolean isLoggable(String tag, int priority) {
        return true;
    }

}
