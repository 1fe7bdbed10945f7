/*
 * Realm-persisted channel record that mirrors the Channel model. Rows get a fresh random id
 * through the secondary constructor, or take all their values from a Channel through convert.
 */
package pis.android.rssplayer.androidtv.data.local.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import pis.android.rssplayer.androidtv.data.models.Channel
import java.util.UUID

open class LocalChannel() : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var title: String = ""
    var link: String = ""
    var cachable: Boolean = false

    /**
     * A random UUID string becomes the primary key, so two calls with the same title and link give
     * two distinct rows.
     */
    constructor(title: String, link: String, cachable: Boolean = false) : this() {
        this.id = UUID.randomUUID().toString()
        this.title = title
        this.link = link
        this.cachable = cachable
    }
    /**
     * Also copies the channel's id, so the row keeps the key of the Channel it came from.
     */
    fun convert(channel: Channel) {
        this.id = channel.id
        this.title = channel.title
        this.link = channel.link
        this.cachable = channel.cachable
    }
}
