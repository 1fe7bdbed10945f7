/*
 * Declares the shared roles: a view shows messages and a loading dialog, a presenter receives its
 * view through attachView, and an interactor releases held work in dispose.
 */
package pis.android.rssplayer.androidtv.base.activity.vipe

import android.support.annotation.StringRes

/**
 *
 *  UI contracts
 */

interface Contract {

    interface View<in P> {

        fun showMessage(message: String)

        fun showMessage(@StringRes stringResId: Int)

        fun dismissLoadingDialog()

        fun showLoadingDialog()

    }

    interface Interactor<out P> {

        fun dispose() // the interactor may hold disposables, release them here

    }

    interface Presenter<V, out I> {

        fun attachView(view: V)

    }

}
