/*
 * Holds shared string keys for intents, bundles and preferences, view-type numbers for list items,
 * and default values.
 */
package pis.android.rssplayer.androidtv.utils

object Constants {

    /**
     * Each key string equals its own name.
     */
    object Key {
        val BUNDLE = "BUNDLE"
        val TITLE = "TITLE"
        val LINK = "LINK"
        val SUB_LINK = "SUB_LINK"
        val CHANNEL_EDITABLE = "CHANNEL_EDITABLE"
        val IS_YOUTUBE_LINK = "IS_YOUTUBE_LINK"
        val RSS_ITEM = "RSS_ITEM"
        val IS_WEB_CONTENT = "IS_WEB_CONTENT"
    }

    object Bundle {
        val RSS_LINK = "RSS_LINK"
        val IS_HOME = "IS_HOME"
        val ITEMS = "ITEMS"
        val IS_FAVORITE_VIEW = "IS_FAVORITE_VIEW"
        val CHANNEL_EDITABLE = "CHANNEL_EDITABLE"
        val USING_CUSTOM_LAYOUT = "USING_CUSTOM_LAYOUT"
    }

    /**
     * The two numbers tell rss-item rows from channel rows. They must stay distinct.
     */
    object ViewType {
        val RSS_ITEM = 1
        val CHANNEL_ITEM = 2
    }

    object Pref {
        /**
         * CacheHelper reads and writes this key.
         */
        val ADD_SAMPLE = "ADD_SAMPLE"
    }

    val DEFAULT_RSS_LINK = "http://sample-feeds.example/sample.xml"
    val DEFAULT_MD5_PREFIX = "MD5_PREFIX_PLACEHOLDER"
}
