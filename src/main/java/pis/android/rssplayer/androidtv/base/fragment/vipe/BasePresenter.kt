package pis.android.rssplayer.androidtv.base.fragment.vipe

import android.content.Context
import androidx.fragment.app.Fragment

abstract class BasePresenter<V : Contract.View, I : Contract.Interactor>(view: V): Contract.Presenter<V, I> {

    var view: V = view
    /**
     * Assigned from the base init, before subclass properties exist, so initInteractor() must not
     * read them.
     */
    protected var interactor: I
        private set
    /**
     * The view must be a Fragment attached to an activity, or this throws.
     */
    protected val context: Context get() = (view as Fragment).activity

    init {
        interactor = initInteractor()
    }

    protected abstract fun initInteractor(): I

    /**
     * An answer that arrives late may find the fragment no longer added, with no activity to draw in.
     */
    protected fun isViewAttached(): Boolean = (view as Fragment).isAdded
}
