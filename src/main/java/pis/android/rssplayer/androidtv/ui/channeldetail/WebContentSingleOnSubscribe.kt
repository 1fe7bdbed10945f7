/*
 * Wraps a page download as a Single that emits the page's HTML text once it has been fetched.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.jsoup.Jsoup
import java.io.IOException

internal class WebContentSingleOnSubscribe(private val link: String) : SingleOnSubscribe<String> {

    // Downloads the page and emits its HTML
    @Throws(IOException::class)
    override fun subscribe(e: SingleEmitter<String>) {
        // Blocks until the page is loaded, so it must be subscribed off the main thread. An
        // IOException reaches the subscriber as an error.
        val html = Jsoup.connect(link).get()
        e.onSuccess(html.toString())
    }
}
