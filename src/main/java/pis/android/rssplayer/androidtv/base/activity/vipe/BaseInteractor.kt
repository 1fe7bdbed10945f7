package pis.android.rssplayer.androidtv.base.activity.vipe

import io.reactivex.disposables.Disposable

/**
 * The base interactor of the VIPE pattern.
 * Holds the presenter and the disposables to release on dispose.
 */
abstract class BaseInteractor<out P>(protected val presenter: P) : Contract.Interactor<P> {

    protected val mDisposables = mutableListOf<Disposable>()

    override fun dispose() {
        // Already disposed items are skipped, and the list is then cleared, so calling dispose
        // twice does nothing more.
        for (disposable in mDisposables ) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }

        mDisposables.clear()
    }


}
