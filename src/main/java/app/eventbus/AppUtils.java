/*
 * Static helpers shared across the app: byte, hex and Base64 conversions, secure random values,
 * hashing, checks on key blocks whose timestamp and checksum fields hold big-endian millisecond
 * times, scheduling of three persisted JobScheduler jobs, file writing under the app's files
 * directory, and Android helpers for network state, share intents and status text. The key-block
 * helpers read fields through ByteBuffer, so each time field must hold at least 8 bytes and each
 * int field at least 4. Log text reaches disk only through writeLogToFile, which logAsync and
 * logWithService hand to an executor. The only mutable state is the cached display density used by
 * dpToPx.
 */
package app.eventbus;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.services.DailyJobService;
import com.gartanex.qtconnect.services.GetInfoJobService;
import com.gartanex.qtconnect.services.UpdateOwnKeyJobService;
import com.gartanex.qtconnect.utis.Encryption;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.PreferenceStore;
import app.wire.packet.KeyValueBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;


import h.a.q.g;

import timber.log.Timber;

public class AppUtils {
    /**
     * Display density cache for dpToPx; the value 1 means "not read yet", so it is fetched again
     * on every call while it stays 1.
     */
    public static float density = 1;

    static {
        new DisplayMetrics();
    }

    /**
     * Decodes entry "B" as UTF-8 and returns its second line, trimmed; for "alice\n bob \n" that
     * is "bob". Any failure, such as a missing entry or fewer than two lines, is logged and yields
     * "".
     */
    public static String readSecondLine(KeyValueBlock key) {
        try {
            String data = new String(key.entries.get("B"), StandardCharsets.UTF_8);
            return data.split("\n")[1].trim();
        } catch (Exception e) {
            Timber.e(e);
        }
        return "";
    }

    /** After a contact restore: the restored contacts' requests go out now, in a friend-request pass. */
    public static void onRestoreFinished() {
        // With no running service nothing is sent, and the call does not retry later.
        com.gartanex.qtconnect.services.QTConnectService service = com.gartanex.qtconnect.services.QTConnectService.instance;
        if (service != null) {
            // The roster is copied before the task is queued, so roster changes made while the
            // executor runs do not alter this batch.
            java.util.List<com.gartanex.qtconnect.model.Contact> contacts = new ArrayList<>(Account.instance.roster.getContacts());
            service.executor.execute(() -> service.messageService.sendContactRequests(contacts));
        }
    }

    public static String readFirstLine(KeyValueBlock key) {
        // Returns the first line of entry "B". Unlike readSecondLine, a missing entry is not caught
        // and throws.
        String data = new String(key.entries.get("B"), StandardCharsets.UTF_8);
        // For "alice\nbob" the result is "alice"; text without a newline comes back whole,
        // trimmed.
        return data.split("\n")[0].trim();
    }

    /**
     * A new SecureRandom is created per call; length 0 gives an empty array and a negative length
     * throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: randomInt(3, 5) calls nextInt(3), giving 0..2, then adds 3 to
        // give 3..5. If max < min the bound is not positive and nextInt throws
        // IllegalArgumentException.
        return new SecureRandom().nextInt((max - min) + 1) + min;
    }

    public static long randomLong() {
        // The 8 random bytes are read big-endian; the result can be negative, and a zero draw is
        // replaced by a fresh draw, so the value returned is never 0.
        long serialNumber = ByteBuffer.wrap(randomBytes(8)).getLong();
        if (serialNumber == 0) {
            serialNumber = randomLong();
        }
        return serialNumber;
    }


    public static String truncateWithEllipsis(String serverPasswordField, int passwordFieldSize) {
        if (serverPasswordField == null) return "";
        // The limit applies before "..." is appended, so the result can be three characters longer
        // than the limit: ("abcdef", 3) gives "abc...". A null input gives "".
        return serverPasswordField.length() > passwordFieldSize ? serverPasswordField.substring(0, passwordFieldSize) + "..." : serverPasswordField;
    }


    /**
     * Two hex digits make one byte, high nibble first, in either letter case: "0aFF" gives {0x0A,
     * (byte) 0xFF}. Odd-length input throws on the last, unpaired digit.
     */
    public static byte[] hexToBytes(String input) {
        int len = input.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i = i + 2) {
            bytes[i / 2] = (byte) ((Character.digit(input.charAt(i), 16) << 4) + Character.digit(input.charAt(i + 1), 16));
        }
        return bytes;
    }

    public static boolean isTimeAutomatic(Context c) {
        // The setting is read with default 0, so a device without the value counts as manual time.
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 0;
    }

    /**
     * Only the type of the active network is checked. The result is false when there is no
     * ConnectivityManager or no active network.
     */
    public static boolean isMobileDataActive(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDbMigrated(PreferenceStore dbMigrationCompleted) {
        // A store where the flag was never written reports false.
        return dbMigrationCompleted.preferences.getBoolean("pref_db_migration", false);
    }

    /**
     * Any exception, including a missing ConnectivityManager, is reported as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isKeyFileExists(Context applicationContext) {
        // The path is the files directory concatenated directly with AppConfig.avatarPath, so that
        // value must start with a separator; deleteKeyFile checks the same path.
        File file = new File(applicationContext.getFilesDir() + AppConfig.avatarPath);
        if (file.exists())
            return true;
        else
            return false;
    }

    /**
     * The first 8 bytes of checksum are read as the expiry in epoch milliseconds. A null block
     * counts as expired, and an expiry equal to now is not yet expired. This is not the exact
     * opposite of isCurrentlyValid, which also rejects blocks created in the future.
     */
    public static boolean isExpired(KeyValueBlock nextKeyBlock) {
        if (nextKeyBlock == null)
            return true;

        long now = System.currentTimeMillis();
        long certificateExpiryTime = ByteBuffer.wrap(nextKeyBlock.checksum).getLong();
        return certificateExpiryTime < now;
    }

    /**
     * Valid when creation <= now <= expiry, with creation read from timestamp and expiry from
     * checksum. With creation 1000, expiry 5000 and now 3000 the result is true; at now 500 or now
     * 6000 it is false. A null block is invalid.
     */
    public static boolean isCurrentlyValid(KeyValueBlock nextKeyBlock) {
        if (nextKeyBlock == null)
            return false;

        long now = System.currentTimeMillis();
        long certificateCreation = ByteBuffer.wrap(nextKeyBlock.timestamp).getLong();
        if (certificateCreation > now) {
            // certificates created in the future cannot be trust
            return false;
        }
        long certificateExpiryTime = ByteBuffer.wrap(nextKeyBlock.checksum).getLong();

        return certificateExpiryTime >= now;
    }


    public static boolean isUsableAddress(final InetSocketAddress address){
        final InetAddress adr = address.getAddress();
        try {
            if (address.getPort() > 0 && address.getPort() <= 0xFFFF &&
                    !adr.isMulticastAddress() &&
                    !adr.isAnyLocalAddress() &&
                    !adr.equals(InetAddress.getByName("0.0.0.0"))){
                return true;
            }
        } catch (UnknownHostException ignored) {
        }
        return false;
    }

    /**
     * Writes fileData to fileName inside a fixed subfolder of the files directory, creating the
     * folder on demand. A new file is written in the first block and returned. If the file exists,
     * it is deleted and written again below, so content is replaced even though both streams open
     * in append mode.
     */
    public static File writeConfig(String fileData, String fileName) {
        File file = null;
        try {
            File sdCard = new File(QTConnectApp.instance.getFilesDir().getPath() + "/QTConnect");
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }
            file = new File(sdCard.getAbsolutePath() + "/" + fileName);
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file, true);
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                writer.append(fileData);
                writer.close();
                fos.close();
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Timber.e("Exception File write failed: %s", e.toString());
            // On an IOException the method returns here; the result is null if the failure came
            // before the File object was built.
            return file;
        }
        // the file already exists: replace it
        try {
            file.delete();
            // Append mode starts from an empty file because of the delete above. Errors here are
            // only logged, and the File is still returned.
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.append(fileData);
            writer.close();
            fos.close();
        } catch (Exception e) {
            Timber.e("Exception File write failed: %s", e.toString());
        }
        return file;
    }


    /**
     * Cancelling job 555 first means repeated calls replace the pending job instead of adding
     * another. The minimum latency and the override deadline are both set to the same delay, so
     * the job becomes due once that delay has passed. It needs any network, persists across
     * reboots and backs off linearly from 30 seconds. Failures are only printed.
     */
    public static void scheduleDailyJob(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(555);
            long startTime = System.currentTimeMillis() + AppConfig.oneDayMillis;
            // endTime is a delay, not a time: startTime minus now, which is AppConfig.oneDayMillis
            // apart from the small gap between the two clock reads.
            long endTime = startTime - System.currentTimeMillis();
            TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + AppConfig.oneDayMillis);
            // The log line is written only when AppConfig.useCache is true, because logAsync
            // checks it.
            logAsync("Next Daily Job Time : " + TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + AppConfig.oneDayMillis) +" \n\n", "job_service_logs.txt");
            JobInfo myJobInfo = new JobInfo.Builder(555, new ComponentName(context, DailyJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(endTime)
                    .setOverrideDeadline(endTime) // Maximum delay before this job should run.
                    .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setPersisted(true)
                    .build();
            scheduler.schedule(myJobInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as scheduleDailyJob, with job id 222, GetInfoJobService and a delay of
     * AppConfig.oneDayTtl.
     */
    public static void scheduleInfoJob(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(222);
            long startTime = System.currentTimeMillis() + AppConfig.oneDayTtl;
            long endTime = startTime - System.currentTimeMillis();
            TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + AppConfig.oneDayTtl);
            logAsync("Next Info Job Time : " + TimeUtilsKt.formatTimestamp(System.currentTimeMillis() + AppConfig.oneDayTtl)+" \n\n", "job_service_logs.txt");
            JobInfo myJobInfo = new JobInfo.Builder(222, new ComponentName(context, GetInfoJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(endTime)
                    .setOverrideDeadline(endTime) // Maximum delay before this job should run.
                    .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setPersisted(true)
                    .build();
            scheduler.schedule(myJobInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules job 111 to run ten minutes after the start time of the next key set's signature
     * certificate. For example, with that timestamp two hours ahead, the delay becomes 2 h 10 min.
     * account.nextKeySet and its certificate must be present; otherwise the exception is caught
     * and only printed.
     */
    public static void scheduleUpdateKeyJob(Context context, final Account account) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(111);

            //schedule as per the next time
            long NextUpdateKeyTime = ByteBuffer.wrap(account.nextKeySet.signatureCertificate.timestamp).getLong() + AppConfig.tenMinuteMillis;
            String address = TimeUtilsKt.formatTimestamp(ByteBuffer.wrap(account.currentKeySet.signatureCertificate.timestamp).getLong());
            long days = TimeUnit.MILLISECONDS.toDays(NextUpdateKeyTime);
            String format = TimeUtilsKt.formatTimestamp(NextUpdateKeyTime);
            logAsync("Next UpdateKey Job Time : " + TimeUtilsKt.formatTimestamp(NextUpdateKeyTime) + "\n\n", "job_service_logs.txt");

            long startTime = NextUpdateKeyTime;
            // The delay is measured from now, so a later call with the same account shortens it
            // accordingly.
            long endTime = startTime - System.currentTimeMillis();
            JobInfo jobInfo = new JobInfo.Builder(111, new ComponentName(context, UpdateOwnKeyJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(endTime)
                    .setOverrideDeadline(endTime) // Maximum delay before this job should run.
                    .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setPersisted(true)
                    .build();

            scheduler.schedule(jobInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multi-line text dump of a key block: publicKey labelled as signature, the version
     * bytes as type, salt and crc read as ints, seed as serial, and timestamp and checksum
     * formatted as times. Each entry then follows on an indented line with its Base64 value. When
     * AppConfig.useCache is false, nothing is built and "" is returned.
     */
    public static String logCertificate(String prefix, KeyValueBlock keyBlock, boolean debugMode) {
        if (!AppConfig.useCache) {
            Timber.d("Testing mode is disable");
            return "";
        }
        StringBuilder keyData = new StringBuilder();
        String serialNoEncoded = encodeBase64(keyBlock.seed);
        String signatureCeringoded = encodeBase64(keyBlock.publicKey);
        int signedVersion = ByteBuffer.wrap(keyBlock.salt).getInt();
        int versionNo = ByteBuffer.wrap(keyBlock.crc).getInt();
        String validFrom = TimeUtilsKt.formatTimestamp(ByteBuffer.wrap(keyBlock.timestamp).getLong());
        String validTo = TimeUtilsKt.formatTimestamp(ByteBuffer.wrap(keyBlock.checksum).getLong());
        String certificateType = new String(keyBlock.version);
        final String header = "Signature: " + signatureCeringoded + "\nCertificate Type: " + certificateType + "\nSigned Version: " + signedVersion + "\nSerial No: " + serialNoEncoded + "\nValid from " + validFrom + "\nValid to " + validTo + "\nVersion No: " + versionNo + "\n";

        StringBuilder keyEntriesData = new StringBuilder();

        for (Map.Entry<String, byte[]> entries : keyBlock.entries.entrySet()) {
            keyEntriesData.append("      ");
            keyEntriesData.append(entries.getKey());
            keyEntriesData.append(": ");
            keyEntriesData.append(encodeBase64(entries.getValue()));
            keyEntriesData.append("\n");
        }

        return keyData.append(header).append(keyEntriesData.toString()).toString();
    }

    /**
     * The result is true when the file was present at the check; the return value of delete() is
     * not consulted.
     */
    public static boolean deleteKeyFile(Context context) {
        File file = new File(context.getFilesDir() + AppConfig.avatarPath);
        boolean deleted = false;
        if (file.exists()) {
            file.delete();
            deleted = true;
        }
        return deleted;
    }


    /**
     * NO_WRAP means no line breaks in the encoded form; padding '=' is still used. Android's
     * decoder throws IllegalArgumentException on malformed input.
     */
    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/', so only data produced by the URL-safe
     * encoder decodes here.
     */
    public static byte[] decodeUrlSafeBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String encodeUrlSafeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * The serialized signature block is split into a 64-byte signature and the remaining signed
     * bytes, then verified against entry "V" of the signing block. A valid signature still fails
     * if the signature block was created after the signing key expired, or if the signing key's
     * expiry is not after its creation. For example, a key valid 1000..5000 rejects a block
     * created at 6000.
     */
    public static boolean validateSignature(KeyValueBlock signatureKeyBlock, KeyValueBlock signingKeyBlock) {

        logCertificate("validateSignature + Current ", signingKeyBlock, true);
        logCertificate("validateSignature + Next ", signatureKeyBlock, true);

        byte[] sig = Arrays.copyOfRange(signatureKeyBlock.toBytes(), 0, 64);
        byte[] data = Arrays.copyOfRange(signatureKeyBlock.toBytes(), 64, signatureKeyBlock.toBytes().length);
        if (!Encryption.verifySignature(data, sig, signingKeyBlock.entries.get("V"))) {
            return false;
        }
        long signatureCreationTime = ByteBuffer.wrap(signatureKeyBlock.timestamp).getLong();
        long signingKeyExpiry = ByteBuffer.wrap(signingKeyBlock.checksum).getLong();
        long signingKeyCreation = ByteBuffer.wrap(signingKeyBlock.timestamp).getLong();
        if (signatureCreationTime > signingKeyExpiry || signingKeyExpiry <= signingKeyCreation) {
            return false;
        }

        return true;
    }


    /**
     * Each call creates its own single-thread executor. shutdown() lets the queued write finish
     * and then ends the thread. The folder argument is empty, so the text goes to the playStore
     * subfolder. With useCache off, the executor is created and shut down with no work.
     */
    public static void logAsync(String message, String file_name) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        if (AppConfig.useCache) {
            executor.execute(() -> {
                writeLogToFile("", file_name, message);
            });
        }
        executor.shutdown();
    }


    /**
     * The caller owns the executor and its lifetime. The early return needs both useCache off and
     * an empty folder, so a non-empty folder is logged even with useCache off and lands in the
     * logs subfolder.
     */
    public static void logWithService(ExecutorService executor, String message, String folder, String file_name) {
        if (!AppConfig.useCache && folder.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            writeLogToFile(folder, file_name, message);
        });
    }

    /**
     * folderName only chooses between two fixed directories: empty means the playStore subfolder,
     * anything else the logs subfolder. Its text is not used in the path. The message is appended
     * as given, so callers add their own line breaks.
     */
    public static void writeLogToFile(String folderName, String fileName, String logMessage) {
        try {
            File sdCard = new File(QTConnectApp.instance.getFilesDir() + "/QTConnect/189/playStore");
            if (!folderName.isEmpty()) {
                sdCard = new File(QTConnectApp.instance.getFilesDir() + "/QTConnect/logs");
            }
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }
            File log_file = new File(sdCard.getAbsolutePath() + "/" + fileName);
            // Both branches append the same way; a failure in the first is logged there, and one
            // in the second reaches the outer catch.
            if (log_file.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(log_file, true);
                    OutputStreamWriter writer = new OutputStreamWriter(fos);
                    writer.append(logMessage);
                    writer.close();
                    fos.close();
                } catch (Exception e) {
                    Timber.e("Exception File write failed: %s", e.toString());
                }
            } else {
                FileOutputStream fos = new FileOutputStream(log_file, true);
                OutputStreamWriter writer = new OutputStreamWriter(fos);
                writer.append(logMessage);
                writer.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("Exception File write failed: %s", e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isBatteryOptimized(Context context) {
        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static String bytesToHex(byte[] secret) {
        // BigInteger(1, ...) reads the bytes as a positive number, and the width of two digits per
        // byte keeps leading zero bytes: {0x00, 0x0A} gives "000A". Letters are uppercase.
        return String.format("%0" + (secret.length * 2) + "X", new BigInteger(1, secret));
    }

    public static boolean isConnected() {
        return isNetworkConnected(QTConnectApp.instance);
    }

    /**
     * Records a non-fatal exception carrying the account's pin and status; Account.instance must
     * be set when this runs.
     */
    public static void reportDatabaseCleared(Context context) {
        if (context.getSystemService(Context.ACTIVITY_SERVICE) != null) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Database get cleared for QTPin " + Account.instance.qtPin + " Account Status:" + Account.instance.status));
            Timber.e("Clear the application data account status: %s", Account.instance.status);
        }
    }

    /**
     * Failures are logged and recorded as non-fatal instead of propagating to the caller.
     */
    public static void clearDatabase() {
        try {
            if (FlowManager.f("qtconnect").h().d()) {
                FlowManager.f("qtconnect").h().a();
            }
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Rounds up: with density 2.625, 10 dp gives 26.25 and returns 27. If reading the metrics
     * fails, density stays 1 and dp passes through rounded up.
     */
    public static int dpToPx(float dp) {
        if (density == 1) {
            try {
                density = QTConnectApp.instance.getResources().getDisplayMetrics().density;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    /**
     * Every entry in the logs folder whose name matches neither argument is deleted. A missing
     * folder makes listFiles return null, so nothing happens.
     */
    public static void deleteOldLogs(String currentLogName, String oldLogName) {
        try {
            Timber.d("CurrentFile %s, oldFile %s", currentLogName, oldLogName);
            File sdCard = new File(QTConnectApp.instance.getFilesDir() + "/QTConnect/logs");
            File[] files = sdCard.listFiles();
            if (files != null) {
                for (File file : files) {
                    Timber.d(file.getName());
                    if (!file.getName().equals(currentLogName) && !file.getName().equals(oldLogName)) {
                        Timber.d("Delete old log file %s", file.getName());
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("Exception File write failed: %s", e.toString());
        }
    }

    public static String formatUserTag(String qtId, String displayName) {
        return "User: " + displayName + " | " + qtId;
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the single-argument form
     * used on older releases.
     */
    public static Spanned fromHtml(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string);
        }
    }

    /**
     * Finds activities for a bare intent with the same action and MIME type, and drops excluded
     * packages and entries without activityInfo. The rest are sorted by label, and a clone of the
     * original intent is targeted at each. The last clone becomes the chooser's main intent and
     * the others go in EXTRA_INITIAL_INTENTS. With labels Mail, Drive and Notes, the order is
     * Drive, Mail, Notes, so Notes is the main one. If nothing is left, a plain chooser for the
     * original intent is returned.
     */
    public static Intent createShareChooser(Intent intent, String[] excludePackages, Context context) {
        ArrayList<Intent> results = new ArrayList<>();
        ArrayList<HashMap<String, String>> metaData = new ArrayList<>();
        Intent tmp_intent = new Intent(intent.getAction());
        tmp_intent.setType(intent.getType());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(tmp_intent, 0);
        if (!infos.isEmpty()) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo == null || Arrays.asList(excludePackages).contains(info.activityInfo.packageName))
                    continue;

                HashMap<String, String> map = new HashMap<>();
                map.put("packageName", info.activityInfo.packageName);
                map.put("className", info.activityInfo.name);
                map.put("simpleName", String.valueOf(info.activityInfo.loadLabel(context.getPackageManager())));
                metaData.add(map);
            }

            if (!metaData.isEmpty()) {
                // String.compareTo is case-sensitive, so labels starting with uppercase letters
                // sort before lowercase ones.
                Collections.sort(metaData, (lhs, rhs) -> (lhs.get("simpleName")).compareTo(rhs.get("simpleName")));

                for (HashMap<String, String> map : metaData) {
                    Intent myIntent = (Intent) intent.clone();
                    myIntent.setPackage(map.get("packageName"));
                    myIntent.setClassName(map.get("packageName"), map.get("className"));
                    results.add(myIntent);
                }

                Intent chooser = Intent.createChooser(results.remove(results.size() - 1), context.getString(R.string.share_using));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, results.toArray(new Parcelable[0]));
                return chooser;
            }
        }
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }

    /**
     * Produces 20 big-endian bytes, creation time (8), protocol version (4), then expiry (8),
     * which encode to 28 Base64 characters ending in one '='.
     */
    public static String encodeKeyRecord(int protocolVersion, long timeNow, long timeExpires) {
        ByteBuffer bb = ByteBuffer.allocate(8 + 4 + 8);
        bb.putLong(timeNow);
        bb.putInt(protocolVersion);
        bb.putLong(timeExpires);
        return AppUtils.encodeBase64(bb.array());
    }

    /**
     * ByteBuffer writes big-endian by default; the 20 bytes encode to 28 Base64 characters, the
     * same length as encodeKeyRecord.
     */
    public static String generateUuid(int messageId, long counter, long timeCreation) {
        // 20 bytes in the layout of a group message uuid: 8-byte counter, 4-byte id, 8-byte time.
        return encodeBase64(ByteBuffer.allocate(20).putLong(counter).putInt(messageId).putLong(timeCreation).array());
    }

    /**
     * Any state not listed, and ERROR while Wi-Fi is off, keeps the offline text. ERROR with Wi-Fi
     * enabled uses a string parsed as HTML and then flattened to plain text by String.valueOf.
     */
    public static String getAccountStatusText(Account account, Context context) {
        String serverStatus = context.getString(R.string.account_state_offline);
        Account.State state = account.status;
        if (state == Account.State.ONLINE) {
            serverStatus = context.getString(R.string.account_state_connected);
        } else if (state == Account.State.CONNECTING) {
            serverStatus = context.getString(R.string.account_state_connecting);
        } else if (state == Account.State.NO_INTERNET) {
            serverStatus = context.getString(R.string.account_state_no_internet);
        } else if (state == Account.State.ERROR) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                serverStatus = String.valueOf(fromHtml(context.getString(R.string.account_state_offline_internet)));
            }
        }

        return serverStatus;
    }

    /**
     * Builds a link whose query carries contactId and contactName. It then replaces that query
     * with "?" plus the Base64 of the encoded query text: uid "u1" and name "Ann" encode
     * "contactId=u1&contactName=Ann". The result is a plain-text ACTION_SEND intent, or null if
     * building the text fails.
     */
    public static Intent buildContactShareIntent(String uid, String displayName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("links.example").appendPath("contacts").appendQueryParameter("contactId", uid).appendQueryParameter("contactName", displayName);
        String url = builder.build().toString();
        try {
            // The original query is replaced by "?" plus the Base64 of its text; clearQuery keeps
            // scheme, authority and path.
            final String data = "?" + Base64.encodeToString(url.substring(url.lastIndexOf("?") + 1).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            builder.clearQuery();
            String deep_link_url = builder.toString() + data;
            String description = "Hi this is " + displayName + ". Add on QTConnect using this link " + deep_link_url;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share contact ");
            intent.putExtra(Intent.EXTRA_TEXT, description);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the 64-byte SHA-512 digest; a new MessageDigest is created per call, so calls never
     * share digest state.
     */
    public static byte[] sha512(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        return digest.digest(data);
    }

    /**
     * Returns the 32-byte SHA-256 digest, using a new MessageDigest per call like sha512.
     */
    public static byte[] sha256(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        return digest.digest(data);
    }

    /**
     * Picks a relay uniformly at random and formats it as "host:port". A null list throws
     * NullPointerException, and an empty list makes nextInt(0) throw IllegalArgumentException.
     */
    public static String randomRelayAddress(MqttQueryModel mqttQueryModel) {
        List<RelayResources.Relay> servers = Objects.requireNonNull(mqttQueryModel.groupApiServer);
        RelayResources.Relay relay = servers.get(new SecureRandom().nextInt(servers.size()));
        return String.format("%s:%s", relay.host, String.valueOf(relay.port));
    }

    /**
     * Reads two bytes little-endian, low byte first. Negative bytes are lifted by 256, so (byte)
     * 0xFF counts as 255: {0x34, 0x12} gives 0x1234 = 4660. The array needs at least two bytes.
     */
    public static int readUnsignedShort(byte[] encoded) {
        int b0 = encoded[0] >= 0 ? encoded[0] : encoded[0] + 256;
        int b1 = encoded[1] >= 0 ? encoded[1] : encoded[1] + 256;
        return b0 | (b1 << 8);
    }

    public static Inet4Address getLocalIpv4Address() {
        Inet4Address inetAddress = null;
        try {
            inetAddress = (Inet4Address) Inet4Address.getByAddress(new byte[]{0, 0, 0, 0});
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                Enumeration<InetAddress> nia = enumeration.nextElement().getInetAddresses();
                while (nia.hasMoreElements()) {
                    InetAddress inetAddr = nia.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {
                        if (inetAddr instanceof Inet4Address) {
                            inetAddress = (Inet4Address) inetAddr;
                        }
                    }
                }
            }
            return inetAddress;
        } catch (SocketException | UnknownHostException e) {
            Timber.e(e);
        }
        return inetAddress;
    }

    public static String buildServerUrl(String serverUrl, String port, boolean enabled) {
        return (enabled ? "ssl://" : "tcp://") + serverUrl + ":" + port;
    }

    public static Intent buildFileShareIntent(Context context, Message msg) {
        // an incoming file is only shared once its transfer has finished
        if (!msg.isFile() || msg.isFile() && msg.fileTransferStatus == 0) {
            // Returns null when the status check fails or the resolved file does not exist;
            // otherwise the intent carries the file's URI as EXTRA_STREAM.
            File file = k.a0.a0.G1(msg);
            if (file.exists()) {
                Uri uri = k.a0.a0.A2(context, file);
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType(g.d(context, uri));
                intent.setAction(Intent.ACTION_SEND);
                return intent;
            }
        }
        return null;
    }

    /**
     * Codes 1000 to 1007 map to localized strings through the application instance. Any other code
     * is logged and returned as its decimal text, so 42 gives "42".
     */
    public static String errorCodeToMessage(int errorCode) {
        String message;

        switch (errorCode) {
            case 1000:
                message = QTConnectApp.instance.getString(R.string.registration_system_date_time_error);
                break;

            case 1001:
                message = QTConnectApp.instance.getString(R.string.registration_server_invalid_error);
                break;

            case 1002:
                message = QTConnectApp.instance.getString(R.string.error_io_exception_server);
                break;

            case 1003:
                message = QTConnectApp.instance.getString(R.string.error_general);
                break;

            case 1004:
                message = QTConnectApp.instance.getString(R.string.registration_error_qt_pin_doesnt_exist);
                break;

            case 1005:
                message = QTConnectApp.instance.getString(R.string.serve_expired);
                break;

            case 1006:
                message = QTConnectApp.instance.getString(R.string.registration_user_keys_expired);
                break;

            case 1007:
                message = QTConnectApp.instance.getString(R.string.registration_user_deleted_error);
                break;

            default:
                Timber.e("Unknown error code %d", errorCode);
                message = String.valueOf(errorCode);
                break;
        }
        return message;
    }
}
