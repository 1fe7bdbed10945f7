package pis.android.rssplayer.androidtv.base.activity.vipe

/**
 *
 * shared base presenter, holding the attached view and its interactor
 *
 */
abstract class BasePresenter<V, out I> : Contract.Presenter<V, I> {

    protected var view: V? = null
        private set

    /**
     * Runs during base construction, before subclass fields are set, so initInteractor must not
     * rely on them.
     */
    protected val interactor: I = initInteractor()

    protected abstract fun initInteractor(): I

    override fun attachView(view: V) {
        this.view = view
    }
}
