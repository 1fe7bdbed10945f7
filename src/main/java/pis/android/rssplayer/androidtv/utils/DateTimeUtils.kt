/*
 * Turns millisecond durations into zero-padded clock strings and gives the age of a date in whole
 * minutes.
 */
package pis.android.rssplayer.androidtv.utils

import java.util.Date

object DateTimeUtils {
    /**
     * Input is in milliseconds and is truncated to whole seconds. Minutes are not wrapped into
     * hours, so 75500 ms gives "01:15" and 3700000 ms gives "61:40".
     */
    fun getAudioTimeString(time: Int): String {
        val totalSeconds: Int = time / 1000
        val minute: Int = totalSeconds / 60
        val second: Int = totalSeconds - minute * 60
        return "${if (minute < 10) "0$minute" else "$minute"}:" +
                "${if (second < 10) "0$second" else "$second"}"
    }

    /**
     * Adds an hour field only when the duration reaches one hour. For example, 3725000 ms gives
     * 3725 s, which is 1 h, (3725 - 3600) / 60 = 2 min and 3725 - 62 * 60 = 5 s, so "01:02:05".
     */
    fun getVideoTimeString(time: Int): String {
        var audioTimeString = ""
        val totalSeconds: Int = time / 1000
        val hour: Int = totalSeconds / 60 / 60

        if (hour == 0) {
            audioTimeString = getAudioTimeString(time)
        } else {
            val minute: Int = (totalSeconds - hour * 60 * 60) / 60
            val second: Int = totalSeconds - (hour * 60+ minute) * 60
            audioTimeString = "${if (hour < 10) "0$hour" else "$hour"}:" +
                    "${if (minute < 10) "0$minute" else "$minute"}:" +
                    "${if (second < 10) "0$second" else "$second"}"
        }

        return audioTimeString
    }

    /**
     * Integer division drops partial minutes, and a date in the future gives a negative result.
     */
    fun differenceInMinute(date: Date): Long {
        val now = Date()
        val differenceTimeInMillis = now.time - date.time
        return differenceTimeInMillis / 1000 / 60
    }
}
