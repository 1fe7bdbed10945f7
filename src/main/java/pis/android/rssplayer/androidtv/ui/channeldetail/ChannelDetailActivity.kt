/*
 * Hosts the channel detail screen: a title taken from the intent, a search button, an ad banner
 * and a container whose first fragment is a ChannelDetailFragment. The base activity takes the
 * layout and container ids from here and supplies currentFragment, which the key and focus
 * handlers inspect. D-pad moves are steered by a focus-search listener and by onKeyDown.
 * mIsAdFocused records when focus has been sent to the banner, so a later DOWN returns it to the
 * grid. The search button copies the presenter's items into a bundle and opens SearchActivity with
 * them.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.VerticalGridView
import androidx.fragment.app.Fragment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import java.lang.reflect.InvocationTargetException

import kotlinx.android.synthetic.main.activity_channel_detail.*

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.activity.BaseFragmentActivity
import pis.android.rssplayer.androidtv.base.fragment.BaseRowsFragment
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.ui.home.menu.MenuFragment
import pis.android.rssplayer.androidtv.ui.search.SearchActivity
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.GoogleAdsController
import pis.android.rssplayer.androidtv.widgets.CustomConstraintLayout
import pis.android.rssplayer.androidtv.widgets.OnFocusSearchListener

class ChannelDetailActivity : BaseFragmentActivity() {

    /**
     * Set when UP or DOWN hands focus to the banner and cleared when DOWN leaves it for the grid;
     * while set, UP resolves to the banner again.
     */
    private var mIsAdFocused: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_channel_detail
    }

    override fun getFragmentContainerResId(): Int {
        return R.id.contentFrame
    }

    /**
     * The fragment's arguments are the whole Bundle stored under Constants.Key.BUNDLE, or null if
     * the caller sent none.
     */
    override fun getFirstFragment(): Fragment {
        return ChannelDetailFragment().apply {
            arguments = intent.getBundleExtra(Constants.Key.BUNDLE)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which leaves the title empty.
        tvTitle.text = intent.getStringExtra(Constants.Key.TITLE)
        setEventListeners()
    }


    override fun onResume() {
        super.onResume()
        // The focus code below treats adContainer having children as a banner being shown.
        GoogleAdsController.attachAd(adContainer)
    }

    override fun onStop() {
        super.onStop()
        GoogleAdsController.detachAd(adContainer)
    }

    /**
     * Covers UP when a grid fragment is on its first row: focus goes to the banner if it has
     * children, else to the search button. The event is still passed to the base handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (currentFragment is BaseVerticalGridFragment<*> && (currentFragment as BaseVerticalGridFragment<*>).currentRow == 0 ) {
                if (adContainer.childCount > 0) {
                    adContainer.requestFocus(View.FOCUS_UP)
                } else {
                    btnSearch.requestFocus(View.FOCUS_UP)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setEventListeners() {
        btnSearch.setOnClickListener {
            val bundle = Bundle()
            val itemList = ArrayList<RssItem>()
            // Assumes the current fragment is a ChannelDetailFragment; items are copied into an
            // ArrayList because putParcelableArrayList needs one.
            itemList.addAll((currentFragment as ChannelDetailFragment).presenter.getItems())
            bundle.run {
                putParcelableArrayList(Constants.Bundle.ITEMS, itemList)
                putBoolean(Constants.Bundle.IS_FAVORITE_VIEW, false)
                putBoolean(Constants.Bundle.CHANNEL_EDITABLE, false)
                putBoolean(Constants.Bundle.USING_CUSTOM_LAYOUT, true)
            }

            startActivity(Intent(this, SearchActivity::class.java).apply {
                putExtra(Constants.Key.CHANNEL_EDITABLE, false)
                putExtra(Constants.Key.BUNDLE, bundle)
            })
        }

        // Routes D-pad focus between the ad banner, the toolbar buttons and the grid
        viewContainer.setOnFocusSearchListener(object : OnFocusSearchListener {
            override fun onFocusSearch(focused: View, direction: Int): View? {
                return when (direction) {
                    View.FOCUS_UP -> {
                        // From the banner, or from the grid's first row (assumes a grid fragment),
                        // UP goes to the banner when it has content and otherwise to the search
                        // button; null elsewhere keeps the default focus search.
                        if (mIsAdFocused || (currentFragment as BaseVerticalGridFragment<*>).currentRow == 0) {
                            if (adContainer.childCount > 0) {
                                mIsAdFocused = true
                                adContainer
                            } else {
                                btnSearch
                            }
                        } else {
                            null
                        }
                    }
                    // DOWN from search or add goes to the banner when it has children, else
                    // straight to the grid; DOWN from the banner clears the flag and goes to the
                    // grid; any other view gets null, the default search.
                    View.FOCUS_DOWN -> {
                        when {
                            focused.id == R.id.btnSearch || focused.id == R.id.btnAdd -> {
                                if (adContainer.childCount > 0) {
                                    mIsAdFocused = true
                                    adContainer
                                } else {
                                    // Null when the fragment type is unmatched, which falls back
                                    // to the default search.
                                    getVerticalGridView(currentFragment)
                                }
                            }
                            mIsAdFocused -> {
                                mIsAdFocused = false
                                getVerticalGridView(currentFragment)
                            }
                            else -> null
                        }
                    }
                    // Returning the focused search button itself keeps RIGHT from moving focus off
                    // it.
                    View.FOCUS_RIGHT -> {
                        if (focused.id == R.id.btnSearch) {
                            btnSearch
                        } else {
                            null
                        }
                    }
                    View.FOCUS_LEFT -> {
                        Log.e("Aloha","Ahuhu" + focused.id)
                        // Returning the focused item container itself keeps LEFT from leaving it.
                        if (focused.id == R.id.itemContainer) {
                            focused
                        } else {
                            null
                        }
                    }
                    else -> null
                }
            }
        })
    }

    /**
     * Returns the grid of whichever of three fragment types is shown, and null for any other type
     * or a null fragment. The listed reflection exceptions are printed and also give null; any
     * other exception propagates.
     */
    private fun getVerticalGridView(fragment: Fragment?): VerticalGridView? {
        try {
            when (fragment) {
                is BaseVerticalGridFragment<*> -> return fragment.getVerticalGridView()
                is MenuFragment -> return fragment.verticalGridView
                is BaseRowsFragment<*> -> return fragment.verticalGridView
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return null
    }
}
