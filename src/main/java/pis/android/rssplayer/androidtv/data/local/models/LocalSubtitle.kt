/*
 * Realm-persisted subtitle keyed by its resource link and filled field by field from a Subtitle.
 * LocalRssItem builds these for its subtitle list.
 */
package pis.android.rssplayer.androidtv.data.local.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import pis.android.rssplayer.androidtv.data.models.Subtitle

open class LocalSubtitle() : RealmObject() {
    @PrimaryKey
    var link: String = ""                        // link to the resource
    var language: String = ""                    // subtitle language
    var type: String = ""                        // subtitle type

    /**
     * Overwrites all three fields, including the primary key link.
     */
    fun convert(subtitle: Subtitle) {
        this.link = subtitle.link
        this.language = subtitle.language
        this.type = subtitle.type
    }
}
