/*
 * Shows each Channel in a leanback row as a card whose only content is the channel title.
 * onCreateViewHolder inflates the item layout into a ChannelItemHolder. onBindViewHolder casts the
 * row item to Channel and passes it to the holder, which writes the title. Unbinding does nothing,
 * because no listeners or images are attached.
 */
package pis.android.rssplayer.androidtv.ui.presenters

import android.content.Context
import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.list.AbstractPresenter
import pis.android.rssplayer.androidtv.base.list.BasePresenterViewHolder
import pis.android.rssplayer.androidtv.data.models.Channel

class ChannelPresenter(context: Context, isAlignFirstItem: Boolean) : AbstractPresenter(context, isAlignFirstItem) {

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder
            = ChannelItemHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false))

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Any row item that is not a Channel makes this cast throw.
        val channel = item as Channel
        (viewHolder as ChannelItemHolder).bindView(channel)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    class ChannelItemHolder(view: View) : BasePresenterViewHolder<Channel>(view) {

        /**
         * The title view is looked up on the first bind and then reused each time this recycled
         * holder is bound again.
         */
        private val mTvTitle by lazy { view.findViewById<TextView>(R.id.tv_title) }

        override fun bindView(item: Channel) {
            mTvTitle.text = item.title
        }
    }
}
