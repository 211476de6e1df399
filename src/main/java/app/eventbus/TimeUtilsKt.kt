/*
 * Time helpers for scheduling checks, elapsed-time arithmetic and display strings. The arithmetic
 * helpers work on raw epoch milliseconds. The display helpers format through java.text or the
 * Android DateUtils and DateFormat classes, using the default locale and time zone unless a GMT
 * zone is set. formatRelativeDate and formatChatTimestamp treat two times as the same day when
 * their calendar year and day-of-year match.
 */
@file:JvmName("TimeUtilsKt")

package app.eventbus

import android.content.Context
import android.text.format.DateUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Returns the epoch time a number of minutes from now; a negative count gives a past time.
 */
fun futureTimeMillis(minutes: Int): Long {
    val dateFormatGmt: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"))
    val calendar = Calendar.getInstance()
    calendar.time = Date()
    calendar.add(Calendar.MINUTE, minutes)
    return calendar.time.time
}

fun isPast(timeInMillis: Long): Boolean {
    val now = System.currentTimeMillis()
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = now
    cal1.timeZone = TimeZone.getTimeZone("GMT")
    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = timeInMillis
    cal2.timeZone = TimeZone.getTimeZone("GMT")
    // True only when timeInMillis is strictly later than now; the GMT zone does not change the
    // result, since the comparison is on the millisecond instant.
    return cal1.before(cal2)
}

fun formatFullDateTime(context: Context, time: Long): String {
    return DateUtils.formatDateTime(context, Date(time).time, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)
}

fun formatDateWithTime(context: Context, timeInMillis: Long): String {
    val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
    // Wraps the device's time pattern in brackets after a month/day prefix, e.g. "h:mm a" becomes
    // "[MMM/dd, h:mm a] "; the cast throws if the platform format is not a SimpleDateFormat.
    val pattern = "[MMM/dd, " + (timeFormat as SimpleDateFormat).toPattern() + "] "
    return android.text.format.DateFormat.format(pattern, timeInMillis).toString()
}

fun formatNow(): String {
    return formatTimestamp(System.currentTimeMillis())
}

fun formatTimestamp(time: Long): String {
    val formatter: DateFormat = SimpleDateFormat("dd/MMM/yyyy HH:mm:ss")
    val calendar = Calendar.getInstance()
    calendar.setTimeInMillis(time)
    return formatter.format(calendar.getTime())
}

fun startOfDay(timeInMillis: Long): Date {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timeInMillis
    // Clearing these fields gives local midnight of the same day in the default time zone.
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    return calendar.time
}

fun startOfDayMillis(timeInMillis: Long): Long {
    return startOfDay(timeInMillis).time
}

fun daysBetween(start: Long, end: Long): Long {
    // Truncates toward zero: 36 hours apart gives 1, and an end before the start gives a negative
    // count.
    return TimeUnit.MILLISECONDS.toDays(end - start)
}

fun minutesBetween(start: Long, end: Long): Long {
    return TimeUnit.MILLISECONDS.toMinutes(end - start)
}

fun isWithinRange(testDate: Long, range: Long): Boolean {
    val now = System.currentTimeMillis()
    // Inclusive window of range milliseconds either side of now.
    return testDate <= now + range && testDate >= now - range
}


fun formatDuration(millis: Long): String {
    // Hours are shown only when nonzero: 65,000 ms gives "01:05". For 3,725,000 ms there is 1
    // hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05".
    return if (TimeUnit.MILLISECONDS.toHours(millis) == 0L) {
        String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(
                    millis
                )
            ),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    millis
                )
            )
        )
    } else String.format(
        "%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(millis),
        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
            TimeUnit.MILLISECONDS.toHours(
                millis
            )
        ),
        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(
                millis
            )
        )
    )

}


fun formatDateTimeFull(context: Context, time: Long): String {
    return DateUtils.formatDateTime(context, Date(time).time, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE)
}

fun formatRelativeDate(context: Context, time: Long, ymd: Boolean): String {

    // A zero time is treated as today rather than formatted as the epoch.
    if(time == 0L) return "TODAY"

    val date = Date(time)
    val now = Date(System.currentTimeMillis())
    val date_start = Calendar.getInstance()
    val now_start = Calendar.getInstance()
    date_start.time = date
    now_start.time = now
    return if(date_start.get(Calendar.YEAR) == now_start.get(Calendar.YEAR) && date_start.get(Calendar.DAY_OF_YEAR) == now_start.get(Calendar.DAY_OF_YEAR)) {
        "TODAY"
    } else {
        // ymd chooses the full date with year; otherwise an abbreviated month and day without the
        // year.
        if(ymd) {
            DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        } else {
            DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR)
        }
    }
}

fun formatChatTimestamp(context: Context, time: Long): String {
    val date = Date(time)

    // A zero time is formatted as the time of day of the epoch instant in the default zone,
    // skipping the day check.
    if(time == 0L) return  android.text.format.DateFormat.getTimeFormat(context).format(date)

    val now = Date(System.currentTimeMillis())
    val date_start = Calendar.getInstance()
    val now_start = Calendar.getInstance()
    date_start.time = date
    now_start.time = now
    return if(date_start.get(Calendar.YEAR) == now_start.get(Calendar.YEAR) && date_start.get(
            Calendar.DAY_OF_YEAR) == now_start.get(Calendar.DAY_OF_YEAR)) {
            android.text.format.DateFormat.getTimeFormat(context).format(date)
    } else {
        // Other days show an abbreviated date without the year, uppercased in the default locale.
        return DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR).uppercase(Locale.getDefault())
    }
}
