/*
 * Gson model for one item of a files list: five nullable strings, each left null when its key is
 * absent from the JSON.
 */
package pis.android.rssplayer.androidtv.data.remote.models

import com.google.gson.annotations.SerializedName

class WebContentFile {
    @SerializedName("desc") var desc:String? = null
    @SerializedName("name") var name:String? = null
    @SerializedName("thumbnail") var thumbnail:String? = null
    @SerializedName("type") var type:String? = null
    @SerializedName("url") var url:String? = null
}
