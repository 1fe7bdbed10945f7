/*
 * Application subclass whose onCreate sets up process-wide services once, before any activity or
 * fragment starts: Realm storage, Fresco images, settings, the API provider, Crashlytics reporting
 * through Fabric, and the cache.
 */
package pis.android.rssplayer.androidtv

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco

import io.fabric.sdk.android.Fabric

import pis.android.rssplayer.androidtv.data.local.RealmManager
import pis.android.rssplayer.androidtv.data.remote.RssApiSerivceProvider
import pis.android.rssplayer.androidtv.utils.CacheHelper
import pis.android.rssplayer.androidtv.utils.SettingUtils

class RssReaderApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        RealmManager.instance.init(this)
        Fresco.initialize(this)
        SettingUtils.init(this)
        RssApiSerivceProvider.init()
        Fabric.with(this, Crashlytics())
        CacheHelper.initialize(this)
    }

}
