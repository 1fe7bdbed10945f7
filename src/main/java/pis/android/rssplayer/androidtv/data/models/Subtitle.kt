/*
 * Describes one subtitle track by language and link, and derives its MIME type from the link each
 * time the link is set. Only language and link are parceled, so the link setter rebuilds the type
 * when a Subtitle is read back.
 */
package pis.android.rssplayer.androidtv.data.models

import android.os.Parcel
import android.os.Parcelable

class Subtitle: Parcelable {
    var language: String = ""
    var type: String = ""
        private set
    var link: String = ""
        set(value) {
            field = value
            // The MIME type follows the file extension: .srt is SubRip, anything else WebVTT
            type = "text/vtt"
            // With no dot the whole link counts as the extension, and an empty link stays
            // text/vtt; e.g. "subs.SRT" becomes application/x-subrip, since the match ignores
            // case.
            val parts = value.split(".")
            parts.last().let {
                if(it.equals("srt", true))
                    type = "application/x-subrip"
            }
        }

    constructor() {

    }

    constructor(link: String, language: String) {
        this.link = link
        this.language = language
    }


    constructor(parcel: Parcel) : this() {
        language = parcel.readString()
        link = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(language)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Subtitle> {
        override fun createFromParcel(parcel: Parcel): Subtitle {
            return Subtitle(parcel)
        }

        override fun newArray(size: Int): Array<Subtitle?> {
            return arrayOfNulls(size)
        }
    }
}
