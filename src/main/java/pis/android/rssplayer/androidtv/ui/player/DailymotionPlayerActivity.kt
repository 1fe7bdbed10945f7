/*
 * Shows the Dailymotion player view from this activity's layout and loads one fixed video into it
 * with an empty parameter map. The activity's resume and pause are passed on to the player so that
 * playback follows the activity lifecycle.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.os.Build
import android.os.Bundle

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_dailymotion_player.*

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.activity.BaseActivity

class DailymotionPlayerActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_dailymotion_player

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val playerParams = HashMap<String, String>()
        // loading specific video
        dailymotionPlayer.load("x26hv6c", playerParams)
    }

    override fun onResume() {
        super.onResume()
        // The resume and pause calls reach the player only on API level 11 or higher. On older
        // devices the player hears nothing of the lifecycle.
        if (Build.VERSION.SDK_INT >= 11) {
            dailymotionPlayer.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= 11) {
            dailymotionPlayer.onPause()
        }
    }
}
