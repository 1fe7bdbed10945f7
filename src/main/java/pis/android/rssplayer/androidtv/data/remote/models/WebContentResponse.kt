/*
 * Gson target whose files array becomes webContentFiles, null when absent; only reflection can
 * assign it.
 */
package pis.android.rssplayer.androidtv.data.remote.models

import com.google.gson.annotations.SerializedName

class WebContentResponse {
    @SerializedName("files")
    var webContentFiles: List<WebContentFile>? = null
        private set
}
