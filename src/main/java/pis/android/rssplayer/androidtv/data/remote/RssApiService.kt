/*
 * Declares the two server calls as Retrofit endpoints returning Singles. Paths resolve against the
 * provider's base URL, and bodies are converted with Gson.
 */
package pis.android.rssplayer.androidtv.data.remote

import com.google.gson.JsonArray

import io.reactivex.Single

import pis.android.rssplayer.androidtv.data.remote.models.WebContent
import pis.android.rssplayer.androidtv.data.remote.models.WebContentResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface RssApiService {
    @POST("handle/index.php")
    fun fetchItemsOfWebContent(@Body webContent: WebContent): Single<WebContentResponse>

    @GET("app.php")
    fun getAppSettings(): Single<JsonArray>
}
