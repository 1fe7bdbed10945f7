/*
 * Declares callbacks that let a container delegate child focus requests and focus entry into its
 * descendants.
 */
package pis.android.rssplayer.androidtv.widgets

import android.graphics.Rect
import android.view.View

interface OnChildFocusListener {
    fun onRequestChildFocus(child: View?, focused: View?)

    fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean
}
