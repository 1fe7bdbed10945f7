/*
 * Holds app-wide settings in a singleton; cacheTime is the cache age in minutes that RssReader
 * checks, and it is kept in private SharedPreferences.
 */
package pis.android.rssplayer.androidtv.utils

import android.content.Context
import android.content.SharedPreferences

import pis.android.rssplayer.androidtv.data.models.AppDefault

object SettingUtils {

    var appDefault: AppDefault? = null

    /**
     * The default of 15 holds until init finds a saved value; assigning before init throws because
     * mSharedPreferences is lateinit.
     */
    var cacheTime = 15L
        set(value) {
            field = value
            mSharedPreferences.edit().putLong(PREF_CACHE_TIME, cacheTime).apply()
        }

    private lateinit var mSharedPreferences: SharedPreferences

    private val SETTING_PREF = "SETTING_PREF"
    private val PREF_CACHE_TIME = "PREF_CACHE_TIME"


    fun init(context: Context) {
        mSharedPreferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE)
        if (mSharedPreferences.contains(PREF_CACHE_TIME)) {
            // This goes through the setter, which writes the just-read value back.
            cacheTime = mSharedPreferences.getLong(PREF_CACHE_TIME, 15)
        }
    }
}
