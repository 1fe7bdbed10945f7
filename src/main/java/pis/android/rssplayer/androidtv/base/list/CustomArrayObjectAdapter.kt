/*
 * Leanback ObjectAdapter subclass overriding the two members rows read through, size and get.
 */
package pis.android.rssplayer.androidtv.base.list

import androidx.leanback.widget.ObjectAdapter

class CustomArrayObjectAdapter: ObjectAdapter() {
    override fun size(): Int {
        TODO("not implemented")
    }

    override fun get(position: Int): Any {
        TODO("not implemented")
    }
}
