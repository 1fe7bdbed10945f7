/*
 * Base fragment that inflates the layout a subclass names. It handles Back by popping its fragment
 * manager's back stack, or finishing the host activity when the stack is empty.
 */
package pis.android.rssplayer.androidtv.base.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import pis.android.rssplayer.androidtv.base.activity.BaseFragmentActivity
import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract

/**
 *
 * base fragment
 */
abstract class BaseFragment<out P : Contract.Presenter<*, *>> : Fragment(), Contract.View {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; a null inflater yields no view.
        return inflater?.inflate(getLayoutResId(), container, false);
    }

    protected abstract fun getLayoutResId(): Int;

    fun onBackPressed() {
        val fragmentManager = fragmentManager!!
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack();
        } else {
            val activity = getBaseFragmentActivity();
            activity.finish();
        }

    }

    // get the base fragment activity
    protected fun getBaseFragmentActivity(): BaseFragmentActivity {
        // Throws ClassCastException if the host activity is not a BaseFragmentActivity.
        return activity as BaseFragmentActivity
    }

}
