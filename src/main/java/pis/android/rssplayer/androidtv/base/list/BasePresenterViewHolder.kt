/*
 * Presenter view holder whose subclasses fill their view from one item of type E.
 */
package pis.android.rssplayer.androidtv.base.list

import androidx.leanback.widget.Presenter
import android.view.View

abstract class BasePresenterViewHolder<E>(view: View) : Presenter.ViewHolder(view) {

    abstract fun bindView(item: E)
}
