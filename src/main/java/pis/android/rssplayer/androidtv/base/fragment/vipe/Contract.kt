/*
 * Defines three roles: a view showing a loading dialog and messages, a disposable interactor, and
 * a presenter typed by both.
 */
package pis.android.rssplayer.androidtv.base.fragment.vipe

import android.support.annotation.StringRes

interface Contract {

    interface View {
        fun showLoadingDialog()

        fun dismissLoadingDialog()

        fun showMessage(@StringRes stringResId: Int)

        fun showMessage(message: String)
    }

    interface Interactor {
        fun dispose()
    }

    interface Presenter<V : View, I : Interactor>
}
