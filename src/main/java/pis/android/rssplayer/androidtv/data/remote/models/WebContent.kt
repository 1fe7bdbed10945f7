/*
 * Gson model holding url and file strings, each empty unless the JSON supplies it.
 */
package pis.android.rssplayer.androidtv.data.remote.models

import com.google.gson.annotations.SerializedName

class WebContent {
    @SerializedName("url") var url:String = ""
    @SerializedName("file") var file:String = ""
}
