package pis.android.rssplayer.androidtv

import android.Manifest
import android.app.Application
import android.content.Context
import apistub.ApiStubServer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * The host's part (shared/PROJECT.md): what a TV gives the app and Robolectric does not. Used by the tests
 * and the start through robolectric.properties; none of it goes into the app's own code.
 */
object TvHost {
    const val VIDEO_DURATION = 120_000

    /** The app's API server stand-in of stubs/, on loopback, once per JVM (per Robolectric sandbox). */
    val server: ApiStubServer by lazy { ApiStubServer.start(0) }
}

/**
 * RssReaderApplication.onCreate calls super.onCreate() first, which reaches Application.onCreate (empty on a
 * device): the host's part is put in place there, before the app initialises Fresco, the API client and the rest.
 */
@Implements(Application::class)
class ShadowTvApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun onCreate() {
        // Fresco's SoLoader reads the native library dir, which a device sets and Robolectric leaves null.
        application.applicationInfo.nativeLibraryDir =
                File(application.applicationInfo.dataDir, "lib").apply { mkdirs() }.path
        // Android sets http.agent (jsoup's user agent); the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Android TV)")
        // The setting that points the app at the API stand-in server on this machine.
        System.setProperty("rssplayer.api.url", TvHost.server.baseUrl())
        // Media info for every URL that MediaPlayer is asked to play: a two-minute video, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TvHost.VIDEO_DURATION, 0) }
        grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}

/** Google Play services answer SUCCESS, as on a TV that has them. */
@Implements(GoogleApiAvailability::class, isInAndroidSdk = false)
class ShadowTvPlayServices {
    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
