/*
 * Renders the header entries of a Leanback rows list. Each bound ListRow's header item is cast to
 * MenuItem and shown in an inflated item_menu view as an icon and a title. On bind, the chosen
 * entry animates to full size and every other entry shrinks to 80% over 150 ms. A focus listener
 * tints the icon and selects the title while the entry is focused, and the chosen entry stays
 * highlighted whether or not it has focus.
 */
package pis.android.rssplayer.androidtv.ui.presenters

import android.content.Context
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.data.models.MenuItem

class MenuItemPresenter(private var mContext: Context) : RowHeaderPresenter() {
    /**
     * The icon and title views are looked up once, when the holder is created, and are reused on
     * every rebind of this recycled view.
     */
    class MenuItemHolder(view: View) : ViewHolder(view) {
        private val mIvItemIcon: ImageView = view.findViewById(R.id.iv_item_icon)
        private val mTvItemTitle: TextView = view.findViewById(R.id.tv_item_title)

        fun bindView(item: MenuItem) {
            mIvItemIcon.setImageResource(item.iconResId)
            mTvItemTitle.text = item.itemName
            // The focus listener reads the item back from the view's tag, so it acts on whichever
            // MenuItem was bound to this view most recently.
            view.tag = item
            view.setOnFocusChangeListener { v, hasFocus ->
                with (v.tag as MenuItem) {
                    // A chosen item keeps the highlight colour and a selected title even when
                    // focus leaves it. Other items switch between the highlight and normal colours
                    // as focus comes and goes.
                    if (isChosen) {
                        mTvItemTitle.isSelected = true
                        mIvItemIcon.setColorFilter(ContextCompat.getColor(v.context, R.color.default_text_highlight_color))
                    } else {
                        mTvItemTitle.isSelected = hasFocus
                        mIvItemIcon.setColorFilter(
                                if (hasFocus) {
                                    ContextCompat.getColor(v.context, R.color.default_text_highlight_color)
                                } else {
                                    ContextCompat.getColor(v.context, R.color.default_text_normal_color)
                                }
                        )
                    }
                }
            }
            // Size is set only here at bind time, not on focus changes. For example, an item with
            // isChosen false is scaled to 0.8 until it is rebound as chosen.
            zoom(item.isChosen)
        }

        /**
         * Each animation starts from the view's current scale, so rebinding a view that is already
         * at the target size causes no visible jump.
         */
        private fun zoom(zoomed: Boolean) {
            if (zoomed) {
                mIvItemIcon.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(150)
                        .start()
                mTvItemTitle.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(150)
                        .start()
            } else {
                mIvItemIcon.animate()
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(150)
                        .start()
                mTvItemTitle.animate()
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(150)
                        .start()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because Leanback adds the returned view to the parent itself.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false)
        return MenuItemHolder(v)
    }

    /**
     * Requires a MenuItemHolder and a ListRow whose headerItem is a MenuItem. Any other input
     * throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        val menuItem = (item as ListRow).headerItem as MenuItem
        val holder = viewHolder as MenuItemHolder
        holder.bindView(menuItem)
    }
}
