/*
 * Extends Leanback's ListRowPresenter to style each row. When a row is created, it gets fixed
 * pixel padding and optional item spacing. On every bind, the header's height is recorded and the
 * header title is recolored and resized. The context given at construction supplies the title size
 * dimension. horizontalSpace and verticalSpace must be set before rows are created, since only
 * createRowViewHolder reads them.
 */
package pis.android.rssplayer.androidtv.widgets

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowPresenter
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import pis.android.rssplayer.androidtv.R

/**
 * Customized version of the [ListRowPresenter].
 */
class CustomListRowPresenter : ListRowPresenter {

    var context: Context

    /**
     * Overwritten on the next pre-draw of each bound header, so it holds the height of the last
     * header measured, or 0 before any.
     */
    var currentRowHeight: Int = 0
    var horizontalSpace: Int = 0
    var verticalSpace: Int = 0

    constructor(context: Context) : super(FocusHighlight.ZOOM_FACTOR_SMALL) {
        this.context = context
    }

    constructor(context: Context, zoomFactor: Int) : super(zoomFactor) {
        this.context = context
    }

    constructor(context: Context, zoomFactor: Int, useFocusDimmer: Boolean) : super(zoomFactor, useFocusDimmer) {
        this.context = context
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        val rowViewHolder = super.createRowViewHolder(parent) as ListRowPresenter.ViewHolder
        val horizontalGridView = rowViewHolder.gridView
        horizontalGridView.setPadding(200, 0, 20, 0)
        // Zero or negative values leave the grid's own spacing untouched.
        if (horizontalSpace > 0) horizontalGridView.horizontalSpacing = horizontalSpace
        if (verticalSpace > 0) horizontalGridView.verticalSpacing = verticalSpace
        return rowViewHolder
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)

        val headerHolder = holder?.headerViewHolder

        headerHolder?.run {
            view.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself on its first call, so the height is captured
                    // once per bind rather than on every frame.
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    currentRowHeight = view.height
                    return false
                }
            })
        }

        try {
            // The header title view is private, so it is reached through reflection
            val titleViewField = RowHeaderPresenter.ViewHolder::class.java.getDeclaredField("mTitleView")
            titleViewField.isAccessible = true
            val tvHeader = titleViewField.get(headerHolder) as TextView
            tvHeader.setTextColor(Color.parseColor("#deffffff"))
            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.default_row_title_text_size).toFloat())
            headerHolder?.view?.alpha = 1f
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
