/*
 * Wraps the network sources in RxJava Singles and turns their results into RssItem or AppDefault
 * models. Feed fetches go through RssReader and are then matched against stored favorites. App
 * settings and web-content listings go through the Retrofit service, which must be initialized
 * first.
 */
package pis.android.rssplayer.androidtv.data.remote

import android.content.Context

import io.reactivex.Single
import io.realm.Realm

import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.models.AppDefault
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.remote.models.WebContent
import pis.android.rssplayer.androidtv.utils.RssReader

object RemoteRepository {
    fun fetchRss(context: Context, link: String, ip: String): Single<List<RssItem>> {
        return RssReader.getDocument(context, link, ip)
                .flatMap { t: List<RssItem> ->
                val realm = Realm.getDefaultInstance()

                t.forEach {
                    // Items are changed in place: a stored record with the same link copies its
                    // favorite flag, and items with no record keep theirs.
                    val item = LocalRepository.findFavorite(realm, it.link)
                    item?.let { found ->
                        it.favorite = found.favorite
                    }
                }

                realm.close()

                Single.just(t)
            }
    }

    fun checkRss(link: String): Single<Channel> {
        return RssReader.checkRss(link)
    }

    fun getAppDefault(): Single<AppDefault> {
        return RssApiSerivceProvider.service.getAppSettings()
                .flatMap {
                    val appDefault = AppDefault()
                    appDefault.convert(it)
                    Single.just(appDefault)
                }
    }

    fun fetchRssItemsFromWebContent(webContent: WebContent): Single<List<RssItem>> {
        return RssApiSerivceProvider.service.fetchItemsOfWebContent(webContent)
                .flatMap {
                    val rssItems = arrayListOf<RssItem>()
                    // A response without a file list yields an empty list rather than an error.
                    it.webContentFiles?.forEach {
                        val rssItem = RssItem()
                        rssItem.convert(it)
                        rssItems.add(rssItem)
                    }
                    Single.just(rssItems)
                }
    }
}
