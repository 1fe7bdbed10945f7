/*
 * Base leanback vertical grid fragment for a presenter-driven screen. onCreate creates the loading
 * dialog and the presenter, calls getData, then builds a CustomVerticalGridPresenter from the
 * spacing, padding and column hooks and installs it as gridPresenter. Once the view exists, each
 * selection updates currentRow. replace forwards fragment swaps to a BaseFragmentActivity host.
 */
package pis.android.rssplayer.androidtv.base.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Toast

import pis.android.rssplayer.androidtv.base.activity.BaseFragmentActivity
import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.utils.DialogUtils
import pis.android.rssplayer.androidtv.widgets.CustomVerticalGridPresenter

/**
 *
 * base vertical grid fragment
 */
abstract class BaseVerticalGridFragment<P : Contract.Presenter<*, *>> : VerticalGridSupportFragment(), Contract.View {


    lateinit var presenter: P
        private set

    /**
     * Built in onCreate and null before that, in which case show and dismiss do nothing.
     */
    private var mLoadingDialog: Dialog? = null

    private lateinit var mVerticalGridPresenter: CustomVerticalGridPresenter

    // the current focused row
    var currentRow : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLoadingDialog = DialogUtils.createLoadingDialog(activity!!)

        presenter = initPresenter()

        // Runs after initPresenter, so an overriding getData can already use the presenter, but
        // before the grid presenter exists.
        getData()

        mVerticalGridPresenter = CustomVerticalGridPresenter(1, false)

        mVerticalGridPresenter.setHorizontalSpacing(horizontalSpacing())
        mVerticalGridPresenter.setVerticalSpacing(verticalSpacing())
        mVerticalGridPresenter.setHorizontalPadding(horizontalPadding())
        mVerticalGridPresenter.setVerticalPadding(verticalPadding())
        mVerticalGridPresenter.setNumberOfColumns(numberOfColumns())
        mVerticalGridPresenter.setShadowEnabled(false)
        mVerticalGridPresenter.setUsingCustom(usingCustom())
        mVerticalGridPresenter.setMatchParent(matchParent())
        mVerticalGridPresenter.enableChildRoundedCorners(false)

        // Assigned in onCreate so the grid presenter is in place before the view is created.
        gridPresenter = mVerticalGridPresenter
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
            if (itemViewHolder != null) {
                // Selections with no item view holder are skipped; item!! throws if a holder
                // arrives with a null item.
                onItemSelected(itemViewHolder, item!!)
            }
        }
    }

    protected abstract fun initPresenter(): P

    protected open fun getData() {

    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    override fun showMessage(stringResId: Int) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show()
    }

    override fun dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }

    override fun showLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.show()
        }
    }

    open protected fun horizontalSpacing(): Int {
        return 0
    }

    open protected fun verticalSpacing(): Int {
        return 0
    }

    open protected fun horizontalPadding(): Int {
        return 0
    }

    open protected fun verticalPadding(): Int {
        return 0
    }

    protected abstract fun numberOfColumns(): Int

    open protected fun usingCustom(): Boolean {
        return false
    }

    open protected fun matchParent(): Boolean {
        return false
    }

    open protected fun onItemSelected(itemViewHolder: Presenter.ViewHolder, item: Any) {
        var row : Int
        if (item is CommonItem) {
            // The row is the zero-based item index divided by the column count, rounding down:
            // with 4 columns, position 9 gives row 2. A zero column count throws
            // ArithmeticException.
            row = item.position / numberOfColumns()
        } else {
            // Items other than CommonItem are located in the grid's adapter, which must be an
            // ArrayObjectAdapter or the cast throws. An item that is not found gives index -1, and
            // -1 / 4 is 0 in Kotlin, so the row is 0.
            row = (adapter as ArrayObjectAdapter).indexOf(item) / numberOfColumns()
        }

        currentRow = row
    }

    fun getVerticalGridView() : VerticalGridView {
        return mVerticalGridPresenter.verticalGridView;
    }

    protected fun replace(fragment: Fragment, tag: String = "") {
        // With any other host activity the request is silently ignored.
        if (activity is BaseFragmentActivity) {
            (activity as BaseFragmentActivity).replace(fragment, tag);
        }
    }

}
