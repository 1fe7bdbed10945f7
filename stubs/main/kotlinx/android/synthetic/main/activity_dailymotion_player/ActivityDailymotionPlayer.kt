// Stand-in for the accessors that the kotlin-android-extensions plugin would generate for layout
// activity_dailymotion_player; that plugin cannot run with this Kotlin (see BUILD-FACTS). Only the
// views that the code reaches through this import are here, each typed as its view in
// src/main/res/layout/activity_dailymotion_player.xml (a missing view throws, as the generated
// accessor would fail on use).
package kotlinx.android.synthetic.main.activity_dailymotion_player

import android.app.Activity
import com.dailymotion.android.player.sdk.PlayerWebView
import pis.android.rssplayer.androidtv.R

val Activity.dailymotionPlayer: PlayerWebView get() = findViewById<PlayerWebView>(R.id.dailymotionPlayer)!!
