package app.eventbus;

import android.graphics.Bitmap;

import app.ui.widget.ComposeState;

import java.util.concurrent.TimeUnit;

/**
 * Application configuration constants
 */
public class AppConfig {

    public static final Bitmap.CompressFormat imageFormat
            = Bitmap.CompressFormat.JPEG;

    public static String storageFileName = "qtconnect.rw";

    // the boot-trap root key the server key chain is checked against
    public static String bootTrapRootKey = "yAF7zyuNeaWusu/8qHDwKPGsDqJ+SqPpETTZGnUk/28=";

    public static ComposeState connectionState = ComposeState.PAUSED;

    public static boolean useCache = false;

    // Single day milliseconds
    public static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);

    /**
     * Same value as oneDayMillis: 86,400,000 ms.
     */
    public static final long oneDayTtl = TimeUnit.DAYS.toMillis(1);

    /**
     * 1,296,000,000 ms. The thirty-day value, 2,592,000,000, is beyond int range, which is why
     * these are long.
     */
    public static final long renewalIntervalMillis = TimeUnit.DAYS.toMillis(15);

    public static final long validityPeriodMillis = TimeUnit.DAYS.toMillis(30);

    // a key renewal is due this long after the next certificate starts (its job runs ten minutes after)
    public static final long renewalMarginMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * 600,000 ms, and the five-minute value is 300,000 ms.
     */
    public static final long tenMinuteMillis = TimeUnit.MINUTES.toMillis(10);

    public static final long fiveMinuteMillis = TimeUnit.MINUTES.toMillis(5);

    /** Minutes within which a group message may be retracted, as the retract dialog states it. */
    public static final long retractTimeLimit = TimeUnit.MILLISECONDS.toMinutes(tenMinuteMillis);

    public static boolean offlineMode = false;

    public static boolean autoRetry = true;

    public static boolean autoSync = false;

    public static boolean notificationsEnabled = false;

    public static int maxThreads = 4;

    public static int maxRetries = 10;

    public static String resetDate = "01/03/2022";

    public static String avatarPath = "/profile/account.jpg";

}
