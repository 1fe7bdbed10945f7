/*
 * Binds RSS items to leanback cards, each with a cover image, a title and up to two action
 * buttons. The holder fills in the image, the title and the favorite tint. The presenter then tags
 * each clickable view with the item and routes its click to itself. One listener receives the
 * clicked view for the card body and for both buttons, so a caller tells them apart by the view
 * and reads the item from its tag.
 */
package pis.android.rssplayer.androidtv.ui.presenters

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.item_channel_detail.view.*

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.extensions.loadImage
import pis.android.rssplayer.androidtv.base.list.AbstractPresenter
import pis.android.rssplayer.androidtv.base.list.BasePresenterViewHolder
import pis.android.rssplayer.androidtv.data.models.RssItem

class ChannelDetailItemPresenter(context: Context, isAlignFirstItem: Boolean) : AbstractPresenter(context, isAlignFirstItem), View.OnClickListener {

    /**
     * This stays null until a listener is set, and any click before then is ignored.
     */
    private var mOnItemClickedListener: ((View) -> Unit)? = null

    fun setOnItemClickedListener(onItemClicked: (View) -> Unit) {
        mOnItemClickedListener = onItemClicked
    }

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder
            = ChannelDetailItemHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_detail, parent, false))

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The adapter must supply only RssItem objects and holders made by onCreateViewHolder,
        // because any other type makes these casts throw.
        val rssItem = item as RssItem
        val itemHolder = viewHolder as ChannelDetailItemHolder
        itemHolder.bindView(rssItem)
        // The tag is set again on every bind because holders are recycled. Without it, a click
        // would report the item that was bound earlier.
        itemHolder.view.itemContainer.tag = rssItem
        itemHolder.view.itemContainer.setOnClickListener(this)

        if (rssItem.favoritable) {
            itemHolder.view.btnFunction1.apply {
                visibility = View.VISIBLE

                tag = rssItem
                setOnClickListener(this@ChannelDetailItemPresenter)
            }
        } else {
            itemHolder.view.btnFunction1.visibility = View.GONE
        }

        // This overrides the holder's choice. For a non-downloadable item, bindView sets the
        // second button to INVISIBLE, and the GONE set here then removes it from the layout.
        if (rssItem.downloadable) {
            itemHolder.view.btnFunction2.apply {
                visibility = View.VISIBLE

                tag = rssItem
                setOnClickListener(this@ChannelDetailItemPresenter)
            }
        } else {
            itemHolder.view.btnFunction2.visibility = View.GONE
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    override fun onClick(v: View) {
        mOnItemClickedListener?.apply { invoke(v) }
    }

    class ChannelDetailItemHolder(view: View) : BasePresenterViewHolder<RssItem>(view) {
        /**
         * The cover size is read once for each holder, in pixels, and passed to loadImage as the
         * target size.
         */
        private val mCoverWidth = view.context.resources.getDimensionPixelSize(R.dimen.item_channel_detail_cover_width)
        private val mCoverHeight = view.context.resources.getDimensionPixelSize(R.dimen.item_channel_detail_cover_height)

        override fun bindView(item: RssItem) {
            view.run {
                btnFunction2.visibility = if (item.downloadable) View.VISIBLE else View.INVISIBLE

                // A favorite item tints the first button in the primary color, and any other item
                // tints it white.
                val colorRes = if (item.favorite) R.color.colorPrimary else R.color.white

                btnFunction1.setColorFilter(ContextCompat.getColor(context, colorRes))

                loadImage(ivCover, item.imageUrl, mCoverWidth, mCoverHeight)
                tvTitle.text = item.title

                // The title is marked selected only while the card has focus, which is the state
                // TextView marquee scrolling depends on.
                itemContainer.setOnFocusChangeListener { _, hasFocus ->
                    tvTitle.isSelected = hasFocus
                }
            }
        }
    }
}
