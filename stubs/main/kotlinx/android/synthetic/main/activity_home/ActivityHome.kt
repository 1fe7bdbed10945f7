// Stand-in for the accessors that the kotlin-android-extensions plugin would generate for layout
// activity_home; that plugin cannot run with this Kotlin (see BUILD-FACTS). Only the views that the
// code reaches through this import are here, each typed as its view in
// src/main/res/layout/activity_home.xml (a missing view throws, as the generated accessor would
// fail on use).
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ScaleFrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.widgets.CustomConstraintLayout

val Activity.viewContainer: CustomConstraintLayout get() = findViewById<CustomConstraintLayout>(R.id.viewContainer)!!
val Activity.ivBackground: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.ivBackground)!!
val Activity.leftMenu: FrameLayout get() = findViewById<FrameLayout>(R.id.leftMenu)!!
val Activity.contentArea: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.contentArea)!!
val Activity.btnSearch: ImageView get() = findViewById<ImageView>(R.id.btnSearch)!!
val Activity.btnAdd: ImageView get() = findViewById<ImageView>(R.id.btnAdd)!!
val Activity.adContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.adContainer)!!
val Activity.contentFrame: ScaleFrameLayout get() = findViewById<ScaleFrameLayout>(R.id.contentFrame)!!
val Activity.tvNoData: TextView get() = findViewById<TextView>(R.id.tvNoData)!!
