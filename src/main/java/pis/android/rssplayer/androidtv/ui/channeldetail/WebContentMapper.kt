/*
 * Turns downloaded HTML into feed items: it wraps the page URL and its HTML in a WebContent and
 * lets RemoteRepository extract the RssItem list from it.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import io.reactivex.Single
import io.reactivex.functions.Function

import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.remote.RemoteRepository
import pis.android.rssplayer.androidtv.data.remote.models.WebContent

internal class WebContentMapper(private val link: String) : Function<String, Single<List<RssItem>>> {

    /**
     * Called with the page HTML, it returns the repository's Single without subscribing to it.
     */
    override fun apply(html: String): Single<List<RssItem>> {
        val webContent = WebContent()
        webContent.url = link
        webContent.file = html
        return RemoteRepository.fetchRssItemsFromWebContent(webContent)
    }
}
