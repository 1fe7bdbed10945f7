/*
 * Extends Leanback's VerticalGridPresenter so callers can set item spacing, padding and how the
 * grid view is built. The setters only store values. createGridViewHolder reads the build flags
 * and initializeGridViewHolder applies spacing and padding, so the setters must be called before
 * the presenter creates its holders. The most recently created grid is exposed through
 * verticalGridView.
 */
package pis.android.rssplayer.androidtv.widgets

import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import android.view.ViewGroup

class CustomVerticalGridPresenter : VerticalGridPresenter {

    /**
     * Because it is lateinit, reading it before createGridViewHolder has run throws.
     */
    lateinit var verticalGridView: VerticalGridView
        private set
    private var mHorizontalSpacing: Int = 0
    private var mVerticalSpacing: Int = 0
    private var mPaddingLeft: Int = 0
    private var mPaddingRight: Int = 0
    private var mPaddingTop: Int = 0
    private var mPaddingBottom: Int = 0
    private var mUsingCustom = false
    private var mMatchParent = false

    constructor(focusZoomFactor: Int) : super(focusZoomFactor)

    constructor(focusZoomFactor: Int, useFocusDimmer: Boolean) : super(focusZoomFactor, useFocusDimmer)

    /**
     * Sets both spacings at once; a later setHorizontalSpacing or setVerticalSpacing call
     * overrides its half.
     */
    fun setItemSpacing(itemSpacing: Int) {
        mHorizontalSpacing = itemSpacing
        mVerticalSpacing = itemSpacing
    }

    fun setHorizontalSpacing(horizontalSpacing: Int) {
        mHorizontalSpacing = horizontalSpacing
    }

    fun setVerticalSpacing(verticalSpacing: Int) {
        mVerticalSpacing = verticalSpacing
    }

    fun setHorizontalPadding(horizontalPadding: Int) {
        mPaddingLeft = horizontalPadding
        mPaddingRight = horizontalPadding
    }

    fun setVerticalPadding(verticalPadding: Int) {
        mPaddingTop = verticalPadding
        mPaddingBottom = verticalPadding
    }

    fun setUsingCustom(usingCustom: Boolean) {
        mUsingCustom = usingCustom
    }

    fun setMatchParent(matchParent: Boolean) {
        mMatchParent = matchParent
    }

    override fun createGridViewHolder(parent: ViewGroup): VerticalGridPresenter.ViewHolder {
        val holder: VerticalGridPresenter.ViewHolder


        // The custom path skips the parent's layout and wraps a bare grid that fills its parent,
        // so mMatchParent is not consulted here.
        if (mUsingCustom) {
            verticalGridView = VerticalGridView(parent.getContext())
            verticalGridView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            holder = VerticalGridPresenter.ViewHolder(verticalGridView)
        } else {
            holder = super.createGridViewHolder(parent)
            verticalGridView = holder.getGridView()
            if (mMatchParent) {
                // Edits the inflated grid's existing layout params in place.
                val layoutParams = verticalGridView.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }


        return holder
    }

    override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
        super.initializeGridViewHolder(vh)

        val verticalGridView = vh.getGridView()

        verticalGridView.horizontalSpacing = mHorizontalSpacing
        verticalGridView.verticalSpacing = mVerticalSpacing
        // Replaces any padding the grid already had, leaving zeros on every side unless the
        // padding setters were called.
        verticalGridView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom)
    }
}
