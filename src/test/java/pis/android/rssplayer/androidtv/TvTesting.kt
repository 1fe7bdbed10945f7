package pis.android.rssplayer.androidtv

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import io.realm.Realm
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem

/** Shared steps of the tests: the app works on the main looper, io threads and the stand-in server. */
object TvTesting {

    /** Runs the main looper until [done] holds (the app's io threads and the server work meanwhile). */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** A file that the API stand-in server serves from stubs/server/apistub/files. */
    fun served(name: String) = TvHost.server.baseUrl() + "files/" + name

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun alertDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    fun storedChannels(): List<LocalChannel> {
        var channels: List<LocalChannel>? = null
        LocalRepository.getChannels { channels = it }
        waitUntil { channels != null }
        return channels!!
    }

    fun storedFavorite(link: String): LocalRssItem? =
            Realm.getDefaultInstance().where(LocalRssItem::class.java).equalTo("link", link).findFirst()

    /** The grid of a screen's list fragment, laid out, with the view of each shown item. */
    fun grid(fragment: Fragment): VerticalGridView =
            (fragment as BaseVerticalGridFragment<*>).getVerticalGridView().apply {
                measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
                layout(0, 0, 960, measuredHeight)
            }

    fun itemView(fragment: Fragment, position: Int): View =
            grid(fragment).findViewHolderForAdapterPosition(position)!!.itemView
}
