/*
 * Picks a Leanback presenter for each CommonItem by its viewType, creating one lazily per type and
 * caching it so later items of that type share it. Channel items get a ChannelPresenter. RSS items
 * get a ChannelDetailItemPresenter whose clicks are forwarded to this selector's listener.
 */
package pis.android.rssplayer.androidtv.ui.presenters

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import android.view.View

import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.utils.Constants

class CommonItemPresenterSelector(private var context: Context, private var isAlignFirstItem: Boolean) : PresenterSelector() {
    private val mPresenters = mutableMapOf<Int, Presenter>()
    private var mOnItemClickedListener: ((View)-> Unit)? = null

    fun setOnItemClickedListener(onItemClickedListener: (View)-> Unit) {
        mOnItemClickedListener = onItemClickedListener
    }

    /**
     * Throws for anything that is not a CommonItem. A viewType other than CHANNEL_ITEM or RSS_ITEM
     * is never cached, and the method returns null for it on every call.
     */
    override fun getPresenter(item: Any?): Presenter? {
        if (item !is CommonItem) {
            throw RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", CommonItem::class.java.name))
        }

        val viewType = item.viewType
        var presenter = mPresenters[viewType]

        if (presenter == null) {
            if (viewType == Constants.ViewType.CHANNEL_ITEM) {
                presenter = ChannelPresenter(context, isAlignFirstItem)
                mPresenters[viewType] = presenter
            } else if (viewType == Constants.ViewType.RSS_ITEM) {
                presenter = ChannelDetailItemPresenter(context, isAlignFirstItem)
                // The lambda reads mOnItemClickedListener only when a click happens, so a listener
                // set after this presenter exists still receives clicks, and clicks before any
                // listener is set are dropped.
                presenter.setOnItemClickedListener { view -> mOnItemClickedListener?.invoke(view) }
                mPresenters[viewType] = presenter
            }
        }

        return presenter
    }
}
