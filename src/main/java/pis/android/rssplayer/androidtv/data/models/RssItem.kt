/*
 * Holds one entry with its kind, thumbnail, subtitles and favorite/download flags, and fills it
 * from a stored LocalRssItem, a server WebContentFile or a Parcel. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, after the superclass part, so the two
 * must change together. Every constructor sets viewType to RSS_ITEM.
 */
package pis.android.rssplayer.androidtv.data.models

import android.os.Parcel
import android.os.Parcelable

import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import pis.android.rssplayer.androidtv.data.remote.models.WebContentFile
import pis.android.rssplayer.androidtv.utils.Constants

open class RssItem: CommonItem {
    /**
     * Stays -1 until convertType or a convert method assigns one of the RssType codes.
     */
    var rssType: Int = -1
    var imageUrl: String = ""
    var subtitles: MutableList<Subtitle> = mutableListOf()
    var favoritable: Boolean = false
    var favorite: Boolean = false
    var downloadable: Boolean = false

    constructor(): super() { viewType = Constants.ViewType.RSS_ITEM }

    fun convertType(type: String) {
        // Unknown types fall back to WEB, and only video/mp4 sets downloadable, which nothing here
        // clears again; e.g. "video/mp4" gives VIDEO with downloadable true.
        rssType = when(type){
            "application/rss+xml" -> RssType.RSS
            "application/x-mpegurl" -> RssType.VIDEO
            "video/mp4" -> { downloadable = true; RssType.VIDEO }
            "web/youtube" -> RssType.YOUTUBE
            "web/html" -> RssType.WEB
            "web/content" -> RssType.WEB_CONTENT
            else -> RssType.WEB
        }
    }

    fun convert(localRssItem: LocalRssItem) {
        this.title = localRssItem.title
        this.link = localRssItem.link
        // Items restored from local storage can always be favorited, while subtitles and
        // downloadable keep their current values.
        this.favoritable = true
        this.rssType = localRssItem.rssType
        this.imageUrl = localRssItem.imageUrl
        this.favorite = localRssItem.favorite
    }

    fun convert(webContentFile: WebContentFile) {
        this.title = webContentFile.name ?: ""
        this.link = webContentFile.url  ?: ""
        this.favoritable = false
        this.imageUrl = webContentFile.thumbnail ?: ""
        // Null fields become empty strings, so a file with no type ends up as WEB.
        convertType(webContentFile.type ?: "")
    }

    constructor(parcel: Parcel) : super(parcel) {
        rssType = parcel.readInt()
        imageUrl = parcel.readString()
        // Booleans travel as single bytes, 1 for true and 0 for false.
        favoritable = parcel.readByte() != 0.toByte()
        favorite = parcel.readByte() != 0.toByte()
        downloadable = parcel.readByte() != 0.toByte()
        parcel.readList(subtitles as MutableList<Any?>, Subtitle::class.java.classLoader)
        viewType = Constants.ViewType.RSS_ITEM
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(rssType)
        parcel.writeString(imageUrl)
        parcel.writeByte((if (favoritable) 1 else 0).toByte())
        parcel.writeByte((if (favorite) 1 else 0).toByte())
        parcel.writeByte((if (downloadable) 1 else 0).toByte())
        parcel.writeList(subtitles as List<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RssItem> {
        override fun createFromParcel(parcel: Parcel): RssItem {
            return RssItem(parcel)
        }

        override fun newArray(size: Int): Array<RssItem?> {
            return arrayOfNulls(size)
        }
    }
}
