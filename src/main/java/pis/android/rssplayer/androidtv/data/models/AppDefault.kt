/*
 * Remote app defaults parsed from a JSON array in which each entry holds one setting under a fixed
 * key at a fixed position.
 */
package pis.android.rssplayer.androidtv.data.models

import com.google.gson.JsonArray

class AppDefault {
    var countToShowAds : Int = 0
    var announcement : String = ""
    var sampleRssUrl : String = ""
    var sampleRssTitle : String = ""
    var ip : String = ""

    /**
     * Reads objects 0 to 4 by index. A shorter array, a missing key or a non-numeric ADV_COUNT
     * throws, and the fields set before that point keep their new values.
     */
    fun convert(remoteAppDefaultJsonArray: JsonArray) {
        this.announcement = remoteAppDefaultJsonArray[0].asJsonObject.get("announcement").asString
        this.sampleRssUrl = remoteAppDefaultJsonArray[1].asJsonObject.get("sample_rss_url").asString
        this.sampleRssTitle = remoteAppDefaultJsonArray[2].asJsonObject.get("sample_rss_title").asString
        this.ip = remoteAppDefaultJsonArray[3].asJsonObject.get("IP").asString
        // ADV_COUNT arrives as a string and is parsed with toInt, so "5" gives 5.
        this.countToShowAds = remoteAppDefaultJsonArray[4].asJsonObject.get("ADV_COUNT").asString.toInt()
    }
}
