/*
 * Tests RssReader.getDocument against served feeds, blocking on its result, and checks parsing,
 * the on-disk cache and the type rules of RssItem and Subtitle. FileUtils.saveRss writes a feed's
 * cache file, and cacheFile rebuilds that file's path so the test can age it.
 * checkFileExistenceTime returns -1 when no cache file exists. SettingUtils.cacheTime, in minutes,
 * decides when a cached file counts as stale.
 */
package pis.android.rssplayer.androidtv.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pis.android.rssplayer.androidtv.TvTesting.served
import pis.android.rssplayer.androidtv.TvTesting.waitUntil
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.data.models.Subtitle
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RssReaderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * blockingGet waits for the single result, so each call returns the parsed list or throws.
     */
    private fun read(url: String) = RssReader.getDocument(context, url, "10.0.0.1").blockingGet()

    private fun cached(url: String) = FileUtils.checkFileExistenceTime(context, url) != -1L

    private fun cacheFile(url: String) = File(File(FileUtils.getAppFolder(context), "Rss"),
            url.removePrefix("http://").replace(".", "").replace("/", "") + ".xml")

    @Test
    fun itemsAreParsedFromTheFeed() {
        val items = read(served("sample.xml"))
        val video = items[0]
        assertEquals(listOf("Sample video (MP4)", served("video.mp4"), RssType.VIDEO, true, true, served("cover.png")),
                listOf(video.title, video.link, video.rssType, video.downloadable, video.favoritable, video.imageUrl))
        assertEquals(listOf(listOf("English", served("en.vtt"), "text/vtt"), listOf("Français", served("fr.srt"), "application/x-subrip")),
                video.subtitles.map { listOf(it.language, it.link, it.type) })
        // bookmark false, and no bookmark, description or subtitle at all
        assertEquals(listOf(RssType.RSS, false), listOf(items[2].rssType, items[2].favoritable))
        val content = items[5]
        assertEquals(listOf(RssType.WEB_CONTENT, false, "", 0),
                listOf(content.rssType, content.favoritable, content.imageUrl, content.subtitles.size))

        // an empty description gives no cover, and the other items still load
        val url = served("empty-description.xml")
        // The test's assertion reads this saved content back, so read parses the cached file here
        // rather than any served feed.
        FileUtils.saveRss(context, url, "<rss><channel><item><title>Empty</title><description></description></item>" +
                "<item><title>Next</title></item></channel></rss>")
        assertEquals(listOf("Empty" to "", "Next" to ""), read(url).map { it.title to it.imageUrl })
    }

    @Test
    fun freshCacheIsUsedAndStaleCacheRefreshedForTheNextCall() {
        // With a cache time of 30 minutes, a file aged 20 minutes is fresh, so read returns the
        // cached copy instead of the six served items.
        SettingUtils.cacheTime = 30
        val url = served("sample.xml")
        assertEquals(6, read(url).size)
        FileUtils.saveRss(context, url, "<rss><channel><item><title>Cached</title></item></channel></rss>")
        cacheFile(url).setLastModified(System.currentTimeMillis() - 20 * 60_000)
        assertEquals(listOf("Cached"), read(url).map { it.title })
        // The sleep and empty wait give any background refresh time to run. The next read still
        // sees "Cached", showing that a fresh file is left alone.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals(listOf("Cached"), read(url).map { it.title })

        // 20 minutes old is stale for a cache time of 15: still used once, refreshed for the next call.
        SettingUtils.cacheTime = 15
        assertEquals(listOf("Cached"), read(url).map { it.title })
        // Polls the cache file until the background refresh has rewritten it with the served feed.
        waitUntil { FileUtils.loadRss(context, url).contains("Sample video") }
        assertEquals(6, read(url).size)

        // A refresh that fails (the feed is gone) keeps the stale file and crashes nothing.
        val gone = served("gone.xml")
        FileUtils.saveRss(context, gone, "<rss><channel><item><title>Cached</title></item></channel></rss>")
        cacheFile(gone).setLastModified(System.currentTimeMillis() - 20 * 60_000)
        // Errors thrown on other threads are collected by swapping the default uncaught handler.
        // The finally block restores it so later code keeps the original.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            assertEquals(listOf("Cached"), read(gone).map { it.title })
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals(listOf("Cached"), read(gone).map { it.title })
    }

    @Test
    fun feedIsCachedUnlessItsCacheTagIsNotTrue() {
        // nested.xml yields two items but is not cached, while page.html is cached even though it
        // yields no items.
        assertEquals(2, read(served("nested.xml")).size)
        assertEquals(false, cached(served("nested.xml")))
        // page.html has no cache tag at all
        assertEquals(0, read(served("page.html")).size)
        assertEquals(true, cached(served("page.html")))
    }

    @Test
    fun itemTypeAndSubtitleTypeRules() {
        // Only video/mp4 is downloadable, and a type outside the listed ones, such as audio/mpeg,
        // becomes WEB.
        val types = mapOf("application/rss+xml" to RssType.RSS, "application/x-mpegurl" to RssType.VIDEO,
                "video/mp4" to RssType.VIDEO, "web/youtube" to RssType.YOUTUBE, "web/html" to RssType.WEB,
                "web/content" to RssType.WEB_CONTENT, "audio/mpeg" to RssType.WEB)
        for ((type, rssType) in types) {
            val item = RssItem().apply { convertType(type) }
            assertEquals(type, listOf(rssType, type == "video/mp4"), listOf(item.rssType, item.downloadable))
        }
        // The type follows the link's file extension regardless of case, so .SRT gives subrip. A
        // dot earlier in the path does not count, and a link without an extension gives text/vtt.
        val subtitle = Subtitle("http://host/a.b/en.SRT", "English")
        assertEquals("application/x-subrip", subtitle.type)
        subtitle.link = "http://host/en"
        assertEquals("text/vtt", subtitle.type)
    }
}
