// Stand-in for the accessors that the kotlin-android-extensions plugin would generate for layout
// activity_web_viewer; that plugin cannot run with this Kotlin (see BUILD-FACTS). Only the views
// that the code reaches through this import are here, each typed as its view in
// src/main/res/layout/activity_web_viewer.xml (a missing view throws, as the generated accessor
// would fail on use).
package kotlinx.android.synthetic.main.activity_web_viewer

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import pis.android.rssplayer.androidtv.R

val Activity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.btnClose: Button get() = findViewById<Button>(R.id.btnClose)!!
