/*
 * Singleton that configures Realm's default instance and keeps one shared Realm, reopening it
 * whenever it has been closed.
 */
package pis.android.rssplayer.androidtv.data.local

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

class RealmManager private constructor() {
    companion object {
        val instance = RealmManager()
    }

    private val DEFAULT_REALM_NAME = "RssReader.realm"
    private lateinit var mRealm: Realm

    /**
     * Must run before getRealm or dispose, which read the lateinit field. A schema change deletes
     * the stored data instead of migrating it.
     */
    fun init(context: Context) {
        Realm.init(context)
        val realmConfiguration = RealmConfiguration.Builder()
                .name(DEFAULT_REALM_NAME).schemaVersion(0).deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(realmConfiguration)
        mRealm = Realm.getDefaultInstance()
    }

    fun getRealm(): Realm {
        if (mRealm.isClosed)
            mRealm = Realm.getDefaultInstance()
        return mRealm
    }

    fun dispose() {
        mRealm.close()
    }
}
