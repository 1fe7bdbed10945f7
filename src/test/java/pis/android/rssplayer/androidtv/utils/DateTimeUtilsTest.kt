/*
 * Pins DateTimeUtils: audio strings stay minutes:seconds past an hour, video strings add hours
 * from one hour on, and differenceInMinute truncates toward zero.
 */
package pis.android.rssplayer.androidtv.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class DateTimeUtilsTest {

    @Test
    fun timeStringsArePaddedMinutesAndSecondsBelowAnHourAndGainHoursFromOne() {
        // 545,999 ms is 9 min 5.999 s and shows as 09:05, so fractions of a second are dropped,
        // not rounded.
        assertEquals("09:05", DateTimeUtils.getAudioTimeString(545_999))
        assertEquals("62:05", DateTimeUtils.getAudioTimeString(3_725_000))
        assertEquals("59:59", DateTimeUtils.getVideoTimeString(3_599_999))
        assertEquals("01:02:05", DateTimeUtils.getVideoTimeString(3_725_000))
        assertEquals("12:34:56", DateTimeUtils.getVideoTimeString(45_296_000))
    }

    @Test
    fun differenceInMinuteIsTruncatedAndNegativeForTheFuture() {
        val now = System.currentTimeMillis()
        assertEquals(1, DateTimeUtils.differenceInMinute(Date(now - 119_000)))
        assertEquals(-5, DateTimeUtils.differenceInMinute(Date(now + 330_000)))
    }
}
