/*
 * Builds the single Retrofit RssApiService used by the remote code, on an OkHttp client with
 * connect and read timeouts and body-level logging. init must run before anything reads service,
 * because reading the lateinit property earlier throws.
 */
package pis.android.rssplayer.androidtv.data.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RssApiSerivceProvider {
    /**
     * Both timeouts are 60 * 1000 ms, that is 60 seconds, converted to Long for OkHttp.
     */
    private var CONNECTION_TIME_OUT: Int = 60 * 1000
    private var READ_TIME_OUT: Int = 60 * 1000

    lateinit var service: RssApiService
        private set

    fun init() {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs headers plus full request and response bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor(interceptor)
            .build()

        // The system property rssplayer.api.url points the app at another server than its own.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("rssplayer.api.url", "http://api-host.example/"))
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        service = retrofit.create(RssApiService::class.java)

    }
}
