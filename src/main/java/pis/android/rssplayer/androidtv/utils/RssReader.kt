/*
 * Turns an RSS feed URL into a list of RssItem objects or a Channel, using jsoup both to fetch and
 * to parse. getDocument reads items from a file cache kept by FileUtils when a cached file exists.
 * When that file is older than SettingUtils.cacheTime minutes, it also starts a background
 * refetch. With no cached file it calls fetchRssAndCache, which sends identifying headers and
 * saves the page unless a cache tag says otherwise. Each item element is then parsed again on its
 * own by getItem. checkRss only checks that a feed can be loaded, reading its title and cache
 * flag.
 */
package pis.android.rssplayer.androidtv.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import io.reactivex.Single

import java.util.Date

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.TextNode

import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.Subtitle

object RssReader {

    val TAG_ITEM = "item"
    val TAG_TYPE = "enclosure"
    val TAG_CACHEABLE = "cache"
    val TAG_FAVORITABLE = "bookmark"
    val TAG_DESCRIPTION = "description"
    val TAG_SUBTITLE = "media:subTitle"

    val ATTR_URL = "url"
    val ATTR_TYPE = "type"
    val ATTR_SUB_LANG = "lang"
    val ATTR_SUB_LINK = "href"

    /**
     * Get the RSS items of this RSS link
     * @param context *Context*
     * @param url *String*
     * @param ip *String*
     * @return Single of RssItem list
     */
    @SuppressLint("StaticFieldLeak")
    fun getDocument(context: Context, url: String, ip: String): Single<List<RssItem>> {
        // The body runs on the subscribing thread and does file and possibly network I/O
        // synchronously; an exception thrown here, such as a failed first fetch, reaches
        // subscribers as an error through Single.create.
        return Single.create<List<RssItem>> { emitter ->
            val lastModifiedTime = FileUtils.checkFileExistenceTime(context, url)

            /**
             * If not cached: fetch and cache all RSS items from server
             *
             * Else: check if need update. If need, run fetch in background.
             *       After that, still load from cache
             */
            val rssDocument = if (lastModifiedTime == -1L) {
                // A value of -1 from checkFileExistenceTime means no cached file, so the first
                // call blocks on the network.
                fetchRssAndCache(context, url, ip)
            } else {
                val rssDocument = Jsoup.parse(FileUtils.loadRss(context, url))

                val lastModifiedDate = Date(lastModifiedTime)

                // With cacheTime 15 and a file written 20 minutes ago, 20 >= 15 starts a refresh,
                // but this call still returns the already loaded stale document; the new file is
                // only read on a later call.
                if (DateTimeUtils.differenceInMinute(lastModifiedDate) >= SettingUtils.cacheTime) {
                    // The task is started and not awaited, so its result never reaches this
                    // emitter.
                    object : AsyncTask<Unit, Unit, Unit>() {
                        override fun doInBackground(vararg params: Unit?) {
                            Log.e("Check", "Aloha")
                            try {
                                fetchRssAndCache(context, url, ip)
                            } catch (e: Exception) {
                                // A failed refresh keeps the stale file; a later call tries again.
                            }
                        }
                    }.execute()
                }
                rssDocument
            }

            val items = rssDocument.getElementsByTag(TAG_ITEM)
            // Each item's inner HTML goes through getItem separately, and mapTo keeps the items in
            // feed order.
            emitter.onSuccess(items.mapTo(arrayListOf()) { getItem(it.html()) })
        }
    }

    /**
     * Get the channel of this RSS link
     * @param url *String*
     * @return Single of Channel
     */
    fun checkRss(url: String): Single<Channel> {
        // Every failure, whether network, parsing or a wrong node type, is reported with the same
        // generic message, and the original exception is dropped.
        return Single.create<Channel> { emitter ->
            val channel = Channel()
            try {
                val document = Jsoup.connect(url).get()

                channel.title = document.title()
                channel.link = url

                val cacheTags = document.getElementsByTag(TAG_CACHEABLE)
                // cachable keeps the Channel default unless the first cache tag has a child node,
                // and that child is cast to a text node.
                if (cacheTags.isNotEmpty() && cacheTags[0].childNodeSize() > 0) {
                    val cacheTag = cacheTags[0].childNode(0) as TextNode
                    // Only the exact text "true" after trimming counts, so "TRUE" or "yes" gives
                    // false.
                    channel.cachable = cacheTag.text().trim() == "true"
                }

                emitter.onSuccess(channel)
            } catch (e: Exception) {
                emitter.onError(Throwable("Not a valid RSS!"))
            }
        }
    }

    /**
     * Parse html to RssItem object
     * @param rss *String*
     * @return RssItem
     */
    private fun getItem(rss: String): RssItem {
        // The item HTML is parsed as a standalone document, so title() reads this item's own
        // title.
        val item = RssItem()
        val document = Jsoup.parse(rss)
        item.title = document.title()

        // The bookmark tag follows the same trimmed, exact "true" rule as the channel cache tag.
        val cacheTags = document.getElementsByTag(TAG_FAVORITABLE)
        if (cacheTags.isNotEmpty() && cacheTags[0].childNodeSize() > 0) {
            val cacheTag = cacheTags[0].childNode(0) as TextNode
            item.favoritable = cacheTag.text().trim() == "true"
        }

        // Only the first enclosure is used: its url becomes the link, and its type goes through
        // convertType.
        val typeElements = document.getElementsByTag(TAG_TYPE)
        if (typeElements.isNotEmpty()) {
            val element = typeElements[0]
            val link = element.attr(ATTR_URL)
            item.link = link

            val type = element.attr(ATTR_TYPE)
            item.convertType(type)
        }

        val descriptionElements = document.getElementsByTag(TAG_DESCRIPTION)
        // The description text is itself HTML, and the src of the first child of its body becomes
        // the cover URL; jsoup returns an empty string when that node has no src.
        if (descriptionElements.isNotEmpty() && descriptionElements[0].childNodeSize() > 0) {
            val desDoc = descriptionElements[0].childNode(0) as TextNode
            val desElement = Jsoup.parse(desDoc.text()).getElementsByTag("body")[0]
            val cover = desElement.childNode(0).attr("src")
            item.imageUrl = cover
        }

        val subtitleElements = document.getElementsByTag(TAG_SUBTITLE)
        if (subtitleElements.isNotEmpty()) {
            // Each subtitle element adds one Subtitle in document order, with an empty string for
            // a missing lang or href.
            for (element in subtitleElements) {
                val lang = element.attr(ATTR_SUB_LANG)
                val link = element.attr(ATTR_SUB_LINK)
                item.subtitles.add(Subtitle(link, lang))
            }
        }

        return item
    }

    /**
     * Fetch the RSS document from server and cache it, unless its cache tag is set to something other than "true"
     */
    private fun fetchRssAndCache(context: Context, url: String, ip: String): Document {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

        // The same prefix, IP and URL always give the same UID hash.
        val hashInput = Constants.DEFAULT_MD5_PREFIX + "-" + ip + "-" + url
        val hash = Md5Helper.toMd5(hashInput)

        // The timeout is 60000 ms, and the user agent comes from the system http.agent property.
        val rssDocument = Jsoup
                .connect(url)
                .timeout(60000)
                .userAgent(System.getProperty("http.agent"))
                .header("UID", hash)
                .header("VERSION", packageInfo.versionName)
                .header("IPADDRESS", ip)
                .get()

        // The page is saved when it has no cache tag, or the tag is empty, or its text trims to
        // "true"; any other text skips saving, but the document is still returned.
        val cacheTags = rssDocument.getElementsByTag(TAG_CACHEABLE)
        if (cacheTags.isNotEmpty() && cacheTags[0].childNodeSize() > 0) {
            val cacheTag = cacheTags[0].childNode(0) as TextNode
            if (cacheTag.text().trim() == "true") {
                FileUtils.saveRss(context, url, rssDocument.html())
            }
        } else {
            FileUtils.saveRss(context, url, rssDocument.html())
        }


        return rssDocument
    }
}
