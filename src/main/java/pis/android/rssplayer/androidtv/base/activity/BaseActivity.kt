package pis.android.rssplayer.androidtv.base.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Base for screens without a fragment container: only sets the subclass layout as the content.
 */
abstract class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
    }

    protected abstract fun getLayoutResId(): Int
}
