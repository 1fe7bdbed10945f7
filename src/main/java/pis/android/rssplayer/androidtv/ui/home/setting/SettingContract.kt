/*
 * Declares the view, presenter and interactor roles of the settings screen: the presenter's
 * getData pairs with the view's showData, and the interactor builds the settings list and returns
 * it through a callback.
 */
package pis.android.rssplayer.androidtv.ui.home.setting

import android.content.Context

import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.Setting

interface SettingContract {
    interface View : Contract.View {
        fun showData(items: MutableList<Setting>)
    }

    interface Presenter : Contract.Presenter<View, Interactor> {
        fun getData()
    }

    interface Interactor : Contract.Interactor {
        fun initSetting(context: Context, onSuccess: (List<Setting>) -> Unit)
    }
}
