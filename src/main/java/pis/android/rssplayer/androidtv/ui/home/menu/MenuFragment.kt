/*
 * Builds the side menu of the TV home screen as a list of headers, one per title in the menu_items
 * string array, each with an icon. The chosen header is tracked both by the isChosen flags in
 * mMenuItems and by mCurrentPosition. When focus moves, the listener flips both flags, rebinds the
 * two rows involved and passes the new index to the callback set with setOnMenuItemSelected.
 * onCreate installs the presenter and background, and onActivityCreated then fills the adapter and
 * attaches the listener.
 */
package pis.android.rssplayer.androidtv.ui.home.menu

import android.os.Bundle
import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.core.content.ContextCompat

import java.lang.reflect.InvocationTargetException

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.data.models.MenuItem
import pis.android.rssplayer.androidtv.ui.presenters.MenuItemPresenter

class MenuFragment : HeadersSupportFragment() {
    /**
     * Row adapter handed to the fragment; its positions line up one-to-one with mMenuItems.
     */
    private lateinit var mRowsAdapter: ArrayObjectAdapter
    private var mMenuItems: MutableList<MenuItem> = mutableListOf()
    private var mOnMenuItemSelected: ((position: Int) -> Unit)? = null
    /**
     * Index of the header whose MenuItem has isChosen set; it starts at 0, the first entry.
     */
    private var mCurrentPosition: Int = 0

    fun setOnMenuItemSelected(onMenuItemSelected: (position: Int) -> Unit) {
        mOnMenuItemSelected = onMenuItemSelected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenterSelector = object : PresenterSelector() {
            override fun getPresenter(item: Any): Presenter {
                // Every header, whatever its item, is drawn by a fresh MenuItemPresenter.
                return MenuItemPresenter(activity!!)
            }
        }

        customBackgroundColor()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupHeaderAdapter()
        verticalGridView.setPadding(activity!!.resources.getDimensionPixelSize(R.dimen.menu_item_icon_padding), 180, 0, 50)

        setOnHeaderViewSelectedListener(object : OnHeaderViewSelectedListener {
            override fun onHeaderSelected(viewHolder: RowHeaderPresenter.ViewHolder?, row: Row?) {
                // The row id is the MenuItem id set in setupHeaderAdapter, which is its index, so
                // it doubles as a position. Moving from 0 to 2 clears item 0, sets item 2, rebinds
                // rows 0 and 2 and invokes the callback with 2; landing on the current header does
                // nothing.
                val position = row!!.id
                if (mCurrentPosition != position.toInt()) {
                    mMenuItems[mCurrentPosition].isChosen = false
                    mRowsAdapter.notifyItemRangeChanged(mCurrentPosition, 1)
                    mCurrentPosition = position.toInt()
                    mMenuItems[mCurrentPosition].isChosen = true
                    mRowsAdapter.notifyItemRangeChanged(mCurrentPosition, 1)
                    mOnMenuItemSelected?.invoke(position.toInt())
                }
            }
        })
    }

    private fun setupHeaderAdapter() {
        mRowsAdapter = ArrayObjectAdapter()
        mMenuItems = mutableListOf()
        val menuTitles = resources.getStringArray(R.array.menu_items)

        // Icons are assigned by fixed index, so menu_items needs at least five titles; any title
        // past the fifth keeps the IntArray default of 0.
        val menuIcons = IntArray(menuTitles.size)
        menuIcons[0] = R.drawable.ic_home_normal
        menuIcons[1] = R.drawable.ic_channel_normal
        menuIcons[2] = R.drawable.ic_favorite_normal
        menuIcons[3] = R.drawable.ic_download_normal
        menuIcons[4] = R.drawable.ic_setting_normal

        menuTitles.forEachIndexed { index, title ->
            val item = MenuItem(index.toLong(), title, menuIcons[index])
            if (index == 0) {
                mCurrentPosition = 0
                item.isChosen = true
            }
            // Each ListRow is built with a one-entry adapter holding its index as text, and the
            // MenuItem becomes its header.
            val listRowAdapter = ArrayObjectAdapter()

            listRowAdapter.add(index.toString())
            mMenuItems.add(item)
            mRowsAdapter.add(ListRow(item, listRowAdapter))
        }
        adapter = mRowsAdapter
    }

    // Calls the fragment's hidden setBackgroundColor through reflection to make the headers background transparent
    private fun customBackgroundColor() {
        // Any of the three reflection failures is only printed, and the default headers background
        // stays.
        try {
            val m = HeadersSupportFragment::class.java.getDeclaredMethod("setBackgroundColor", Int::class.java)
            m.isAccessible = true
            m.invoke(this, ContextCompat.getColor(activity!!, android.R.color.transparent))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
    }
}
