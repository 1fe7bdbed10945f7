/*
 * Base Leanback presenter that can set an item view's pivot so the item at position 0 scales from
 * its left edge and every other item scales from its center. With isAlignFirstItem false the pivot
 * is left alone.
 */
package pis.android.rssplayer.androidtv.base.list

import android.content.Context
import androidx.leanback.widget.Presenter
import android.view.View
import android.view.ViewTreeObserver

abstract class AbstractPresenter(context: Context, private var isAlignFirstItem: Boolean) : Presenter() {

    var context: Context = context

    /**
     * The pivot becomes (0, height/2) for position 0 and (width/2, height/2) otherwise. For
     * example, a 200x101 view at position 3 gets (100, 50), because integer division drops the
     * half pixel. A pivot is only written when it sits on the other side, so a reused view flips
     * back.
     */
    protected fun setViewPivot(view: View, position: Int) {
        if (isAlignFirstItem){
            if (view.width == 0) {
                // Not laid out yet: adjust the pivot once the size is known
                view.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first so the check runs for one frame, not
                        // on every redraw.
                        view.getViewTreeObserver().removeOnPreDrawListener(this)

                        if (position == 0){
                            if (view.pivotX != 0.toFloat()){
                                view.pivotX = 0.toFloat()
                                view.pivotY = (view.height / 2).toFloat()
                            }
                        } else{
                            if (view.pivotX == 0.toFloat()){
                                view.pivotX = (view.width / 2).toFloat()
                                view.pivotY = (view.height / 2).toFloat()
                            }
                        }
                        // Returning false cancels this frame's drawing, so the view is drawn next
                        // time with the new pivot.
                        return false
                    }
                })
            } else{
                if (position == 0){
                    if (view.pivotX != 0.toFloat()){
                        view.pivotX = 0.toFloat()
                        view.pivotY = (view.height / 2).toFloat()
                    }
                } else{
                    if (view.pivotX == 0.toFloat()){
                        view.pivotX = (view.width / 2).toFloat()
                        view.pivotY = (view.height / 2).toFloat()
                    }
                }
            }
        }
    }
}
