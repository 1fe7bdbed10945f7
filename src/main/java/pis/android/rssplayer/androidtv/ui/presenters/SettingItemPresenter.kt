/*
 * Shows Setting items as title-only views. The presenter inflates item_setting and wraps it in a
 * SettingItemHolder. Binding writes the setting's title into tvTitle, and unbinding does nothing.
 */
package pis.android.rssplayer.androidtv.ui.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.list.AbstractPresenter
import pis.android.rssplayer.androidtv.base.list.BasePresenterViewHolder
import pis.android.rssplayer.androidtv.data.models.Setting

class SettingItemPresenter(context: Context, isAlignFirstItem: Boolean) : AbstractPresenter(context, isAlignFirstItem) {
    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)
        return SettingItemHolder(v)
    }
    class SettingItemHolder(view: View) : BasePresenterViewHolder<Setting>(view) {
        override fun bindView(item: Setting) {
            // The title view is looked up again on every bind instead of being stored in the
            // holder.
            val titleView = view.findViewById<TextView>(R.id.tvTitle)
            titleView.text = item.title
        }
    }

    /**
     * The holder must be a SettingItemHolder and the item a Setting, or the casts throw.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val holder = viewHolder as SettingItemHolder
        holder.bindView(item as Setting)
    }

    /**
     * Unbind leaves the view unchanged; the next bind overwrites the title.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

}
