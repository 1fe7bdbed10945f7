/*
 * Base activity that inflates a subclass's layout and shows one fragment at a time in a single
 * container view. onCreate sets the layout, runs getData, then adds getFirstFragment only on a
 * fresh start. Later, replace swaps the fragment in that same container, and currentFragment reads
 * whatever it holds.
 */
package pis.android.rssplayer.androidtv.base.activity

import android.os.Bundle
import android.support.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.widget.Toast

abstract class BaseFragmentActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // Runs before getFirstFragment, so a subclass can read intent data that its first fragment
        // needs.
        getData()
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(getFragmentContainerResId(), getFirstFragment())
                    .commit()
        }
    }

    protected fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showMessage(@StringRes messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun getFragmentContainerResId(): Int

    protected abstract fun getFirstFragment(): Fragment

    // subclass should override this to get data
    protected open fun getData() {

    }

    /**
     * Throws if the container holds no fragment yet.
     */
    protected val currentFragment: Fragment
        get() = supportFragmentManager.findFragmentById(getFragmentContainerResId())!!

    // replace opened fragment with new fragment
    fun replace(fragment: Fragment, tag: String = "") {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(getFragmentContainerResId(), fragment)
        // With an empty tag no back stack entry is made, so Back will not return to the replaced
        // fragment.
        if (tag.length > 0) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }
}
