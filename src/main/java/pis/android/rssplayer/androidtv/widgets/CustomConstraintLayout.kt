package pis.android.rssplayer.androidtv.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout whose screen can steer D-pad focus: a focus-search listener may pick the next
 * view, and a child-focus listener hears which child takes focus and may take over focus entering
 * the layout.
 */
class CustomConstraintLayout : ConstraintLayout {

    private var mOnFocusSearchListener: OnFocusSearchListener? = null
    private var mOnChildFocusListener: OnChildFocusListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnFocusSearchListener(listener: OnFocusSearchListener) {
        mOnFocusSearchListener = listener
    }

    fun setOnChildFocusListener(listener: OnChildFocusListener) {
        mOnChildFocusListener = listener
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // The listener's non-null answer wins; null leaves the choice to the default search.
        if (focused != null) {
            mOnFocusSearchListener?.onFocusSearch(focused, direction)?.let { return it }
        }
        return super.focusSearch(focused, direction)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        mOnChildFocusListener?.onRequestChildFocus(child, focused)
        super.requestChildFocus(child, focused)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val listener = mOnChildFocusListener ?: return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        return listener.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }
}
