/*
 * Hosts the search screen: a search box, an add button and a SearchFragment shown in the content
 * frame. Every edit in the box is sent as a keyword to the fragment's presenter, and the add
 * button opens the fragment's add dialog. The add button is visible only when the launching intent
 * set the channel-editable flag. Pressing up while the grid's first row is selected hands focus
 * back to the search box.
 */
package pis.android.rssplayer.androidtv.ui.search

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.activity.BaseFragmentActivity
import pis.android.rssplayer.androidtv.base.extensions.hideKeyboard
import pis.android.rssplayer.androidtv.base.extensions.showKeyboard
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.utils.Constants

class SearchActivity : BaseFragmentActivity() {

    /**
     * Read from the intent in getData; onCreate reads it after super.onCreate, so it must be set
     * by then or the add button stays hidden.
     */
    private var mChannelEditable: Boolean = false

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun getFragmentContainerResId(): Int = R.id.contentFrame

    override fun getData() {
        mChannelEditable = intent.getBooleanExtra(Constants.Key.CHANNEL_EDITABLE, false)
    }

    override fun getFirstFragment(): Fragment {
        val fragment = SearchFragment()
        // The whole bundle extra becomes the fragment's arguments, and SearchFragment.getData
        // reads its items, favorite-view, channel-editable and custom-layout values from it.
        fragment.arguments = intent.getBundleExtra(Constants.Key.BUNDLE)
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEventListeners()
        findViewById<ImageView>(R.id.btnAdd).visibility = if (mChannelEditable) View.VISIBLE else View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Pressing up on the first row moves focus back to the search box
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && currentFragment is BaseVerticalGridFragment<*>) {
            // currentRow is set from the adapter index in SearchFragment.onItemSelected, and with
            // a single column index 0 is the top row.
            if ((currentFragment as BaseVerticalGridFragment<*>).currentRow == 0) {
                findViewById<EditText>(R.id.etSearch).requestFocus()
            }
        }
        // The key still goes to super, so moving focus here does not consume the event.
        return super.onKeyDown(keyCode, event)
    }

    private fun setEventListeners() {
        findViewById<EditText>(R.id.etSearch).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // The keyboard follows focus: it opens when the box gains focus and closes when
                // focus leaves.
                this@SearchActivity.showKeyboard(v)
            } else {
                this@SearchActivity.hideKeyboard(v)
            }
        }
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each change sends the whole current text, not just the edited part, so the
                // presenter searches on the full box contents.
                if (s != null) {
                    (currentFragment as SearchFragment).presenter.search(s.toString())
                }
            }
        })
        findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            if (currentFragment is SearchFragment) {
                (currentFragment as SearchFragment).showAddDialog()
            }
        }
    }
}
