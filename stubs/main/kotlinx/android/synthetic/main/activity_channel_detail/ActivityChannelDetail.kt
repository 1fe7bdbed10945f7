// Stand-in for the accessors that the kotlin-android-extensions plugin would generate for layout
// activity_channel_detail; that plugin cannot run with this Kotlin (see BUILD-FACTS). Only the
// views that the code reaches through this import are here, each typed as its view in
// src/main/res/layout/activity_channel_detail.xml (a missing view throws, as the generated accessor
// would fail on use).
package kotlinx.android.synthetic.main.activity_channel_detail

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.widgets.CustomConstraintLayout

val Activity.viewContainer: CustomConstraintLayout get() = findViewById<CustomConstraintLayout>(R.id.viewContainer)!!
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.btnSearch: ImageView get() = findViewById<ImageView>(R.id.btnSearch)!!
val Activity.adContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.adContainer)!!
