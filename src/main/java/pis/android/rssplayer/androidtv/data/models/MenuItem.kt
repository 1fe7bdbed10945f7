/*
 * Leanback header item that carries a menu icon and a chosen flag, and passes its id and name to
 * HeaderItem.
 */
package pis.android.rssplayer.androidtv.data.models

import androidx.leanback.widget.HeaderItem

data class MenuItem(var itemId: Long,
                    var itemName: String,
                    var iconResId: Int,
                    var isChosen: Boolean = false) : HeaderItem(itemId, itemName)
