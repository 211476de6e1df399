package app.core.common.ui.mail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.gartanex.qtconnect.model.Account;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

/**
 * Builds the support mail body (account and device details) and, run as a task, reads today's
 * log file that FileLogTree writes. The result goes to the Callback on the main thread as
 * {mail body, log lines}.
 */
public class MailBodyBuilder extends AsyncTask<Void, Void, String[]> {

    public interface Callback {
        void showLogData(String[] logData);

        void showNoLogs();
    }

    private final Context context;
    private final Callback callback;

    public MailBodyBuilder(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static String build(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            Timber.e(e);
        }
        StringBuilder body = new StringBuilder();
        body.append("QT Pin: ").append(Account.instance.getPaddedQtPin()).append('\n');
        body.append("App version: ").append(version).append('\n');
        body.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        body.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        return body.toString();
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        String logs = "";
        // today's file, named ddMMyy.txt as FileLogTree names it
        String fileName = new SimpleDateFormat("ddMMyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        File file = new File(context.getFilesDir() + "/QTConnect/logs", fileName + ".txt");
        if (file.exists()) {
            try {
                logs = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        return new String[]{build(context), logs};
    }

    @Override
    protected void onPostExecute(String[] logData) {
        // the screen tells empty logs apart itself
        callback.showLogData(logData);
    }
}
