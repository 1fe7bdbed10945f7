/*
 * Parcelable channel shown in lists with view type CHANNEL_ITEM. It extends CommonItem's parcel
 * layout by appending its id, and convert fills it from a stored LocalChannel.
 */
package pis.android.rssplayer.androidtv.data.models

import android.os.Parcel
import android.os.Parcelable
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.utils.Constants

class Channel : CommonItem {
    var id: String = ""
    /**
     * Not written to the parcel, so a Channel rebuilt from a parcel has cachable false.
     */
    var cachable: Boolean = false

    constructor() : super() {
        viewType = Constants.ViewType.CHANNEL_ITEM
    }

    /**
     * The base constructor reads title, link and position first, so id must be read after them, in
     * the same order writeToParcel writes it.
     */
    constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readString()
        viewType = Constants.ViewType.CHANNEL_ITEM
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            return Channel(parcel)
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Copies id, title and link only, so cachable keeps its current value.
     */
    fun convert(localChannel: LocalChannel) {
        this.id = localChannel.id
        this.title = localChannel.title
        this.link = localChannel.link
    }
}
