/*
 * Declares a callback that picks the next focused view, or returns null.
 */
package pis.android.rssplayer.androidtv.widgets

import android.view.View

interface OnFocusSearchListener {
    fun onFocusSearch(focused: View, direction: Int): View?
}
