/*
 * Runs the TV home screen: a menu fragment in the left pane and a content area whose fragment is
 * swapped when a menu item is chosen, with search and add buttons and an ad slot above it. D-pad
 * movement is handled by listeners on viewContainer, which choose the next focused view from
 * mIsMenuOpened, mIsAdFocused and the current grid row. Focus entering either pane calls
 * toggleMenu, which animates the content area's left margin between zero and the menu width. Ads
 * are attached on every resume when Play services are available and detached on stop.
 */
package pis.android.rssplayer.androidtv.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import androidx.leanback.widget.VerticalGridView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.InvocationTargetException

import kotlinx.android.synthetic.main.activity_home.*

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.activity.BaseFragmentActivity
import pis.android.rssplayer.androidtv.base.extensions.isVisible
import pis.android.rssplayer.androidtv.base.extensions.loadImage
import pis.android.rssplayer.androidtv.base.fragment.BaseRowsFragment
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.remote.RemoteRepository
import pis.android.rssplayer.androidtv.ui.home.channels.ChannelsContract
import pis.android.rssplayer.androidtv.ui.home.channels.ChannelsFragment
import pis.android.rssplayer.androidtv.ui.home.channels.ChannelsPresenter
import pis.android.rssplayer.androidtv.ui.home.favorite.FavoriteContract
import pis.android.rssplayer.androidtv.ui.home.favorite.FavoriteFragment
import pis.android.rssplayer.androidtv.ui.home.menu.MenuFragment
import pis.android.rssplayer.androidtv.ui.home.setting.SettingFragment
import pis.android.rssplayer.androidtv.ui.search.SearchActivity
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.GoogleAdsController
import pis.android.rssplayer.androidtv.utils.SettingUtils
import pis.android.rssplayer.androidtv.widgets.CustomConstraintLayout
import pis.android.rssplayer.androidtv.widgets.OnChildFocusListener
import pis.android.rssplayer.androidtv.widgets.OnFocusSearchListener

class HomeActivity: BaseFragmentActivity() {
    private lateinit var mMenuFragment: MenuFragment

    /**
     * Left margin in pixels that the content area slides to when the menu opens, read from a
     * dimension resource in onCreate.
     */
    private var mLeftMenuWidth: Int = 0
    /**
     * Changed only by toggleMenu; decides what Back does and which way D-pad focus is routed.
     */
    private var mIsMenuOpened: Boolean = false
    /**
     * Set when focus search hands focus to adContainer and cleared on the next up or down move, so
     * that move knows it started from the ad.
     */
    private var mIsAdFocused: Boolean = false
    /**
     * Request code passed to requestPermissions in onCreate.
     */
    private val RC_WRITE_STORAGE_PERMISSION = 1

    /**
     * Stays 1f in this class, so toggleMenu applies a scale of 1 whether opening or closing.
     */
    private var mScaleFactor = 1f

    override fun getFragmentContainerResId(): Int = R.id.contentFrame

    /**
     * The first screen is the home channel list, the same fragment that menu item 0 builds.
     */
    override fun getFirstFragment(): Fragment {
        val fragment = ChannelsFragment()
        val args = Bundle()
        args.putBoolean(Constants.Bundle.IS_HOME, true)
        fragment.arguments = args
        return fragment
    }

    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // App defaults are fetched on the IO scheduler and stored on the main thread; on error the
        // lambda does nothing, so SettingUtils.appDefault keeps its previous value.
        RemoteRepository.getAppDefault().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    SettingUtils.appDefault = it
                }, {

                })

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Places the pivot on the right screen edge, so any scaling of contentFrame stays anchored
        // to the right.
        contentFrame.pivotX = displayMetrics.widthPixels.toFloat()

        ivBackground.loadImage(R.drawable.app_background, displayMetrics.widthPixels, displayMetrics.heightPixels)

        // The reference is kept because focus routing and the item listener both use it; commit is
        // asynchronous, so the fragment's view can still be null right after this.
        mMenuFragment = MenuFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.leftMenu, mMenuFragment)
                .commit()
        mLeftMenuWidth = resources.getDimensionPixelSize(R.dimen.left_menu_width)

        // Starting focus on the menu makes the child-focus listener open the menu.
        leftMenu.requestFocus()

        setEventListeners()

        // Asks for storage write access only when it has not already been granted.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    RC_WRITE_STORAGE_PERMISSION)
        }
    }

    override fun onResume() {
        super.onResume()
        // On success the ad controller is initialised and an ad attached; otherwise Play services
        // shows its own error dialog with request code 0.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (status == ConnectionResult.SUCCESS) {
            GoogleAdsController.init(this)
            GoogleAdsController.attachAd(adContainer)
        } else {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, status, 0)
        }
    }

    override fun onStop() {
        super.onStop()
        GoogleAdsController.detachAd(adContainer)
    }

    /**
     * The first Back opens the menu and moves focus there; only a Back pressed while the menu is
     * already open reaches the default handling.
     */
    override fun onBackPressed() {
        if(!mIsMenuOpened) {
            toggleMenu(true)
            leftMenu.requestFocus()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * On row 0 of a grid fragment with the menu closed, Up moves focus to the ad if one is loaded,
     * otherwise to the search button; the event is still passed to super afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && currentFragment is BaseVerticalGridFragment<*> && !mIsMenuOpened) {
            if((currentFragment as BaseVerticalGridFragment<*>).currentRow == 0) {
                if(adContainer.childCount > 0) {
                    adContainer.requestFocus(View.FOCUS_UP)
                } else {
                    btnSearch.requestFocus(View.FOCUS_UP)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Exactly one of the content frame and the no-data label is visible after this call.
     */
    fun showData(show: Boolean) {
        if(show) {
            contentFrame.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        } else {
            contentFrame.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }

    private fun setEventListeners() {
        viewContainer.setOnChildFocusListener(object : OnChildFocusListener {
            // Focus entering contentArea closes the menu and focus entering leftMenu opens it;
            // toggleMenu ignores calls that ask for the current state.
            override fun onRequestChildFocus(child: View?, focused: View?) {
                child?.let {
                    if(it.id == R.id.contentArea) {
                        toggleMenu(false)
                    } else if(it.id == R.id.leftMenu) {
                        toggleMenu(true)
                    }
                }
            }

            // Descendant focus goes to the menu when its view exists, otherwise to the current
            // fragment's view, which must exist or the non-null assertion throws.
            override fun onRequestFocusInDescendants(direction: Int,
                                                     previouslyFocusedRect: Rect?): Boolean {
                val menuView = mMenuFragment.view
                return if(menuView != null) {
                    menuView.requestFocus(direction, previouslyFocusedRect)
                } else currentFragment.view!!.requestFocus(direction, previouslyFocusedRect)
            }
        })

        // Routes D-pad focus between the left menu, the top buttons, the ad slot and the content grid
        viewContainer.setOnFocusSearchListener(object: OnFocusSearchListener {
            override fun onFocusSearch(focused: View, direction: Int): View? { return when(direction) {
                View.FOCUS_LEFT -> {
                    // Left reaches the menu grid only when neither grid is scrolling and the menu
                    // is closed; returning the focused view keeps focus where it is.
                    if(!isVerticalScrolling() && !mIsMenuOpened) {
                        getVerticalGridView(mMenuFragment)!!
                    } else {
                        focused
                    }
                }

                View.FOCUS_RIGHT -> {
                    // From the search button, Right goes to the add button whenever it is visible,
                    // which the menu listener allows only for item 1.
                    if(focused.id == R.id.btnSearch) {
                        if(btnAdd.isVisible()) return btnAdd
                    }

                    // Right enters the current fragment's grid only while the menu is open; the
                    // result is null if that fragment has no grid type handled by
                    // getVerticalGridView.
                    if(!isVerticalScrolling() && mIsMenuOpened) {
                        getVerticalGridView(currentFragment)
                    } else {
                        focused
                    }
                }

                View.FOCUS_UP -> {
                    // Up from the search button returns the search button itself, so focus stays
                    // on it.
                    if(focused.id == R.id.btnSearch) return btnSearch

                    // Up path example: grid row 0 goes to the ad (flag set), then to search (flag
                    // cleared); with no ad loaded, row 0 goes straight to search. The cast
                    // requires the current fragment to be a BaseVerticalGridFragment.
                    if(!mIsMenuOpened) {
                        if(mIsAdFocused) {
                            mIsAdFocused = false
                            btnSearch
                        } else if((currentFragment as BaseVerticalGridFragment<*>).currentRow == 0) {
                            if(adContainer.childCount > 0) {
                                mIsAdFocused = true
                                adContainer
                            } else {
                                btnSearch
                            }
                        } else null
                    } else null
                }

                // Down mirrors Up: from search or add it goes to the ad if loaded, otherwise to
                // the grid; from the ad it goes to the grid and clears the flag; from a view with
                // no id while the menu is open it goes to the menu grid.
                View.FOCUS_DOWN -> {
                    when {
                        focused.id == R.id.btnSearch || focused.id == R.id.btnAdd -> {
                            if(adContainer.childCount > 0) {
                                mIsAdFocused = true
                                adContainer
                            } else {
                                getVerticalGridView(currentFragment)
                            }
                        }
                        mIsAdFocused -> {
                            mIsAdFocused = false
                            return getVerticalGridView(currentFragment)
                        }
                        focused.id == View.NO_ID && mIsMenuOpened -> getVerticalGridView(mMenuFragment)
                        else -> null
                    }
                }

                else -> null
            } }
        })

        // Menu positions 0 and 1 both show ChannelsFragment, with IS_HOME true or false; 2 shows
        // favorites and 4 shows settings, which hides both buttons. Any other position, such as 3,
        // changes nothing here.
        mMenuFragment.setOnMenuItemSelected {
            when(it) {
                0 -> {
                    replace(ChannelsFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean(Constants.Bundle.IS_HOME, true)
                        }
                    })
                    btnAdd.visibility = View.GONE
                    btnSearch.visibility = View.VISIBLE
                }
                1 -> {
                    replace(ChannelsFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean(Constants.Bundle.IS_HOME, false)
                        }
                    })
                    btnAdd.visibility = View.VISIBLE
                    btnSearch.visibility = View.VISIBLE
                }
                2 -> {
                    replace(FavoriteFragment())
                    btnAdd.visibility = View.GONE
                    btnSearch.visibility = View.VISIBLE
                }
                4 -> {
                    replace(SettingFragment())
                    btnAdd.visibility = View.GONE
                    btnSearch.visibility = View.GONE
                }
            }
        }

        // Add opens the add dialog only when the current fragment is a ChannelsFragment; otherwise
        // the click does nothing.
        btnAdd.setOnClickListener {
            currentFragment.let {
                if(it is ChannelsFragment) {
                    it.showAddDialog()
                }
            }
        }

        // Sends the current fragment's items to SearchActivity; any fragment other than channels
        // or favorites sends an empty list with every flag false.
        btnSearch.setOnClickListener {
            val bundle = Bundle()
            val items = ArrayList<Parcelable>()
            var isFavoriteView = false
            var channelEditable = false
            var usingCustomLayout = false

            currentFragment.let {
                if(it is ChannelsFragment) {
                    items.addAll(it.presenter.getItems())
                    // Channels are editable only outside the home list; the cast requires the
                    // presenter to be a ChannelsPresenter.
                    channelEditable = !(it.presenter as ChannelsPresenter).isHome()
                } else if(it is FavoriteFragment) {
                    items.addAll(it.presenter.getItems())
                    isFavoriteView = true
                    usingCustomLayout = true
                }
            }

            bundle.putParcelableArrayList(Constants.Bundle.ITEMS, items)
            bundle.putBoolean(Constants.Bundle.IS_FAVORITE_VIEW, isFavoriteView)
            bundle.putBoolean(Constants.Bundle.CHANNEL_EDITABLE, channelEditable)
            bundle.putBoolean(Constants.Bundle.USING_CUSTOM_LAYOUT, usingCustomLayout)

            val intent = Intent(this@HomeActivity, SearchActivity::class.java)
            // The editable flag is sent twice, as a direct extra and inside the bundle.
            intent.putExtra(Constants.Key.CHANNEL_EDITABLE, channelEditable)
            intent.putExtra(Constants.Key.BUNDLE, bundle)
            startActivity(intent)
        }
    }

    /**
     * Reports scrolling if either grid is not idle; any exception, including a missing grid
     * hitting a non-null assertion, is printed and counted as not scrolling.
     */
    private fun isVerticalScrolling(): Boolean {
        return try {
            getVerticalGridView(mMenuFragment)!!.scrollState != VerticalGridView.SCROLL_STATE_IDLE ||
            getVerticalGridView(currentFragment)!!.scrollState != VerticalGridView.SCROLL_STATE_IDLE
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Picks the accessor by fragment type; the reflection-related exceptions are printed and give
     * null, as does any unhandled fragment type.
     */
    private fun getVerticalGridView(fragment: Fragment?): VerticalGridView? {
        try {
            if(fragment is BaseVerticalGridFragment<*>) {
                return fragment.getVerticalGridView()
            } else if(fragment is MenuFragment) {
                return fragment.getVerticalGridView()
            } else if(fragment is BaseRowsFragment<*>) {
                return fragment.getVerticalGridView()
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

    /**
     * The guard stops repeated focus callbacks from restarting the animation or flipping state
     * twice.
     */
    private fun toggleMenu(open: Boolean) {
        if(mIsMenuOpened != open) {
            mIsMenuOpened = open
            contentFrame.setLayoutScaleX(if(open) mScaleFactor else 1f)
            contentFrame.setLayoutScaleY(if(open) mScaleFactor else 1f)
            contentFrame.setChildScale(if(open) mScaleFactor else 1f)

            val param = contentArea.layoutParams as ViewGroup.MarginLayoutParams
            val leftMargin = param.leftMargin
            // Example: opening from margin 0 with a 300px menu gives delta 300, and closing from
            // 300 gives -300.
            val delta = (if(open) mLeftMenuWidth else 0 ) - leftMargin

            // The start margin is read once; each frame sets margin = start + delta × time, so
            // halfway through opening the margin is 150 and then 300 at the end. The animation is
            // run on viewContainer only to drive these callbacks over 300 ms.
            val toggleAnimation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    val params = contentArea.layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = (leftMargin + (delta * interpolatedTime)).toInt()
                    contentArea.layoutParams = params
                }
            }
            toggleAnimation.duration = 300
            viewContainer.startAnimation(toggleAnimation)
        }
    }
}
