/*
 * Stores whether the user has already been asked about adding the sample channel, in the app's
 * private SharedPreferences. initialize must run first.
 */
package pis.android.rssplayer.androidtv.utils

import android.content.Context
import android.content.SharedPreferences

object CacheHelper {

    private var sharedPreferences: SharedPreferences? = null

    fun initialize(context: Context) {
        sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    /**
     * Returns false until initialize has run, or if the flag was never set.
     */
    fun isAskedForAddingSample(): Boolean = sharedPreferences?.getBoolean(Constants.Pref.ADD_SAMPLE, false) ?: false

    /**
     * Does nothing before initialize. apply writes to disk in the background.
     */
    fun askedForAddingSample() {
        sharedPreferences?.let {
            val editor = it.edit()
            editor.putBoolean(Constants.Pref.ADD_SAMPLE, true)
            editor.apply()
        }
    }

}
