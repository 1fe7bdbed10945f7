/*
 * Shared base for parcelable list items. The parcel constructor and writeToParcel read and write
 * title, link and position in the same order.
 */
package pis.android.rssplayer.androidtv.data.models

import android.os.Parcel
import android.os.Parcelable

abstract class CommonItem(): Parcelable {
    var title: String = ""
    var link : String = ""

    /**
     * Not parcelled. Subclasses set it in their constructors, and it is -1 otherwise.
     */
    var viewType : Int = -1
    var position: Int = 0

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        link = parcel.readString()
        position = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(link)
        parcel.writeInt(position)
    }
}
