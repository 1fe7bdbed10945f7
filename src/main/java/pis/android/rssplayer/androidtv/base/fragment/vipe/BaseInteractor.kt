/*
 * Tracks the Rx subscriptions a subclass adds to mDisposables. On dispose it ends those still live
 * and empties the list so the interactor can collect new ones.
 */
package pis.android.rssplayer.androidtv.base.fragment.vipe

import io.reactivex.disposables.Disposable

abstract class BaseInteractor<P : Contract.Presenter<*, *>>(presenter: P): Contract.Interactor {
    var presenter: P = presenter
    protected val mDisposables = mutableListOf<Disposable>()

    override fun dispose() {
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.clear()
    }
}
