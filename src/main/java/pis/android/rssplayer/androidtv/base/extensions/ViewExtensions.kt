package pis.android.rssplayer.androidtv.base.extensions

import android.net.Uri
import android.support.annotation.DrawableRes
import android.view.View

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Loads a drawable resource through Fresco, decoded at the given size.
 */
fun SimpleDraweeView.loadImage(@DrawableRes drawableResId: Int, width: Int, height: Int) {
    setRequest(this, ImageRequestBuilder.newBuilderWithResourceId(drawableResId), width, height)
}

/**
 * Loads an image url into the view through Fresco, decoded at the given size. An empty url clears
 * the view, so a recycled row does not keep the previous item's image.
 */
fun loadImage(view: SimpleDraweeView, url: String?, width: Int, height: Int) {
    if (url.isNullOrBlank()) {
        view.setImageURI(null as Uri?)
        return
    }
    setRequest(view, ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)), width, height)
}

private fun setRequest(view: SimpleDraweeView, requestBuilder: ImageRequestBuilder, width: Int, height: Int) {
    // ResizeOptions rejects sizes that are not positive, so such sizes load at full size.
    if (width > 0 && height > 0) {
        requestBuilder.setResizeOptions(ResizeOptions(width, height))
    }
    val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(requestBuilder.build())
            // Reusing the old controller saves an allocation when a view is rebound.
            .setOldController(view.controller)
            .build()
    view.controller = controller
}
