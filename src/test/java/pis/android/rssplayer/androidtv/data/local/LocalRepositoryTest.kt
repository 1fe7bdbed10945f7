/*
 * Checks the LocalRepository rules that channel editing, deletion and favourites depend on. Every
 * call is asynchronous, so each write is followed by a waitUntil that polls storedChannels or a
 * callback counter before the next step runs. Edits match channels by id and deletes remove one
 * channel per link. An insert whose id is already taken gets a new id, and favourites are kept
 * once per link.
 */
package pis.android.rssplayer.androidtv.data.local

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pis.android.rssplayer.androidtv.TvTesting.storedChannels
import pis.android.rssplayer.androidtv.TvTesting.storedFavorite
import pis.android.rssplayer.androidtv.TvTesting.waitUntil
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import java.util.concurrent.atomic.AtomicInteger

/** The store rules that editing, deleting and favourites rest on. */
@RunWith(RobolectricTestRunner::class)
class LocalRepositoryTest {

    @Test
    fun editMatchesByIdAndDeleteRemovesOneChannelOfTheLink() {
        val first = LocalChannel("A", "http://a/feed")
        listOf(first, LocalChannel("B", "http://b/feed"), LocalChannel("B too", "http://b/feed"))
                .forEachIndexed { i, channel ->
                    LocalRepository.insertChannel(channel)
                    // Waiting for the count to reach i + 1 after each insert stores the three
                    // channels one after another, so each insert sees the ones before it.
                    waitUntil { storedChannels().size == i + 1 }
                }
        LocalRepository.editChannel(LocalChannel("A2", "http://a2/feed").apply { id = first.id })
        // This edit carries an id that no stored channel has, so it changes nothing; the set below
        // still holds three channels, and none of them is titled "Unknown id".
        LocalRepository.editChannel(LocalChannel("Unknown id", "http://c/feed"))
        assertEquals(setOf("A2 http://a2/feed", "B http://b/feed", "B too http://b/feed"),
                storedChannels().map { "${it.title} ${it.link}" }.toSet())

        LocalRepository.deleteChannel("http://nothing/feed")
        LocalRepository.deleteChannel("http://b/feed")
        waitUntil { storedChannels().size == 2 }
        assertEquals(listOf("http://a2/feed", "http://b/feed"), storedChannels().map { it.link }.sorted())
    }

    @Test
    fun channelWhoseIdIsTakenIsStoredUnderANewId() {
        val first = LocalChannel("A", "http://a/feed")
        LocalRepository.insertChannel(first)
        waitUntil { storedChannels().size == 1 }
        // This channel is given the first channel's id, yet it does not replace that channel: the
        // store ends with two channels whose ids are distinct.
        LocalRepository.insertChannel(LocalChannel("B", "http://b/feed").apply { id = first.id })
        waitUntil { storedChannels().size == 2 }
        assertEquals(2, storedChannels().map { it.id }.toSet().size)
    }

    @Test
    fun favouriteIsKeptOncePerLinkAndRemovalReportsWhenNoneIsLeft() {
        // Counts the finished callbacks of both insertFavorite and removeFavorite, so each
        // waitUntil targets the running total: 1, then 3, then 5.
        val done = AtomicInteger()
        fun favorite(title: String, isFavorite: Boolean, link: String = "http://x/video.mp4") =
                LocalRepository.insertFavorite(LocalRssItem().apply {
                    this.link = link; this.title = title; favorite = isFavorite
                }) { done.incrementAndGet() }
        favorite("Old", true)
        waitUntil { done.get() == 1 }
        // A second favourite with the same link replaces the first one, so getFavorites returns
        // only "New". The item stored with favorite = false on another link does not appear among
        // the favourites.
        favorite("New", true)
        favorite("Not a favourite", false, "http://x/other.mp4")
        waitUntil { done.get() == 3 }
        var titles: List<String>? = null
        LocalRepository.getFavorites { found -> titles = found.map { it.title } }
        waitUntil { titles != null }
        assertEquals(listOf("New"), titles)

        LocalRepository.removeFavorite("http://x/video.mp4") { done.incrementAndGet() }
        // Removing a link that was never stored still runs its callback, which is why the count
        // can reach 5.
        LocalRepository.removeFavorite("http://x/never-stored.mp4") { done.incrementAndGet() }
        waitUntil { done.get() == 5 }
        assertEquals(null, storedFavorite("http://x/video.mp4"))
    }
}
