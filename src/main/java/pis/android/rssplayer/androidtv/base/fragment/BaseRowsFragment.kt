/*
 * Base leanback rows fragment. onCreate builds the subclass's presenter and a
 * CustomListRowPresenter configured from the hook methods, then wraps it in an ArrayObjectAdapter.
 * onActivityCreated hands that adapter to the rows view. Subclasses fill rows through
 * getRowsAdapter and show toasts through the view methods.
 */
package pis.android.rssplayer.androidtv.base.fragment

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import android.widget.Toast

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.widgets.CustomListRowPresenter

/**
 *
 * base row fragment
 */
abstract class BaseRowsFragment<P : Contract.Presenter<*, *>> : RowsSupportFragment(), Contract.View {

    lateinit protected var presenter: P
        private set

    private lateinit var mListRowPresenter: CustomListRowPresenter
    private lateinit var mRowsAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Created before the row presenter, so the presenter exists by the time any later
        // lifecycle step or subclass code uses it.
        presenter = initPresenter();



        // context!! requires the fragment to be attached, which holds from onCreate onward.
        mListRowPresenter = CustomListRowPresenter(context!!, zoomFactor())

        // Spacing, shadow and dimming come from the hook methods below; unselected rows are not
        // dimmed because dimUnselectedRows returns false.
        with(mListRowPresenter) {
            horizontalSpace = rowItemHorizontalSpace()
            verticalSpace = rowItemVerticalSpace()
            setShadowEnabled(enableShadow())
            setSelectEffectEnabled(dimUnselectedRows())
            enableChildRoundedCorners(false)
        }

        mRowsAdapter = ArrayObjectAdapter(mListRowPresenter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);
        // The adapter built in onCreate is bound to the rows view here, so rows added to it later
        // through getRowsAdapter show up through the same adapter.
        adapter = mRowsAdapter;
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    override fun showMessage(stringResId: Int) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show()
    }

    override fun dismissLoadingDialog() {
        TODO("not implemented")
    }

    override fun showLoadingDialog() {
        TODO("not implemented")
    }

    protected abstract fun initPresenter(): P;


    protected fun getRowsAdapter() : ArrayObjectAdapter {
        return mRowsAdapter
    }

    protected fun zoomFactor(): Int {
        return 1;
    }

    protected fun enableShadow(): Boolean {
        return true
    }

    // Whether or not to dim the unselected rows
    protected fun dimUnselectedRows(): Boolean {
        return false
    }

    protected fun getListRowPresenter() : ListRowPresenter {
        return mListRowPresenter
    }

    protected fun getHeaderColorResId(): Int {
        return R.color.default_primary_text_normal_color
    }

    protected fun rowItemHorizontalSpace(): Int {
        return 0
    }

    protected fun rowItemVerticalSpace(): Int {
        return 0
    }

}
