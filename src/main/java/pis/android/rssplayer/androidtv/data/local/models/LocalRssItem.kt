/*
 * Realm-persisted feed item keyed by its media link. Its subtitles are held as a Realm list of
 * LocalSubtitle rows, built from an RssItem by convert.
 */
package pis.android.rssplayer.androidtv.data.local.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.Subtitle

open class LocalRssItem() : RealmObject() {
    @PrimaryKey
    var link: String = ""           // link to the media content

    var title: String = ""
    /**
     * Stays -1 until convert copies the item's type.
     */
    var rssType: Int = -1
    var imageUrl: String = ""
    var favorite: Boolean = false

    var subtitles: RealmList<LocalSubtitle> = RealmList() // list of subtitles

    fun convert(rssItem: RssItem) {
        this.link = rssItem.link
        this.title = rssItem.title
        this.rssType = rssItem.rssType
        this.imageUrl = rssItem.imageUrl
        this.favorite = rssItem.favorite
        // Clearing first makes convert replace the list rather than append to it, so calling it
        // twice on one object does not duplicate subtitles.
        this.subtitles.clear()
        rssItem.subtitles.forEach { rssSubtitle: Subtitle ->
            val subtitle = LocalSubtitle()
            subtitle.convert(rssSubtitle)
            this.subtitles.add(subtitle)
        }
    }
}
