/*
 * Integer codes that RssItem.convertType assigns to rssType.
 */
package pis.android.rssplayer.androidtv.data.models

object RssType {
    val VIDEO = 1
    val WEB = 2
    val YOUTUBE = 3

    val RSS = 4
    val WEB_CONTENT = 5
}
