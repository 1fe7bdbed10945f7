// Stand-in for the View accessors that the kotlin-android-extensions plugin would generate for
// layout item_channel_detail (the import ...item_channel_detail.view.*); that plugin cannot run
// with this Kotlin (see BUILD-FACTS). Only the views that the code reaches through this import are
// here, each typed as its view in src/main/res/layout/item_channel_detail.xml (a missing view
// throws, as the generated accessor would fail on use).
package kotlinx.android.synthetic.main.item_channel_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import pis.android.rssplayer.androidtv.R

val View.itemContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.itemContainer)!!
val View.ivCover: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.ivCover)!!
val View.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val View.btnFunction1: ImageView get() = findViewById<ImageView>(R.id.btnFunction1)!!
val View.btnFunction2: ImageView get() = findViewById<ImageView>(R.id.btnFunction2)!!
