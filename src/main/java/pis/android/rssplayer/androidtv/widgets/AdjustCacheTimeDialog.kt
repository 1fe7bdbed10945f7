/*
 * Shows a modal, untitled dialog prefilled with the current SettingUtils.cacheTime. On confirm, it
 * passes the raw text of the field to the callback registered beforehand, leaving any parsing or
 * validation to that callback.
 */
package pis.android.rssplayer.androidtv.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.utils.SettingUtils

class AdjustCacheTimeDialog(context: Context) : Dialog(context) {

    /**
     * Null until set, in which case confirming only closes the dialog.
     */
    private var mOnPositiveButtonClicked : ((String) -> Unit)? = null

    fun setOnPositiveButtonClicked(onPositiveButtonClicked : (String) -> Unit) {
        mOnPositiveButtonClicked = onPositiveButtonClicked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_cache_time)
        // Back presses and outside touches cannot close it, so only the two buttons end it.
        setCancelable(false)

        findViewById<EditText>(R.id.etRefreshTime).setText(SettingUtils.cacheTime.toString())

        setEventListeners()
    }

    private fun setEventListeners() {
        findViewById<Button>(R.id.btnNegative).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btnPositive).setOnClickListener {
            dismiss()
            mOnPositiveButtonClicked?.apply {
                val value = findViewById<EditText>(R.id.etRefreshTime).text.toString()
                invoke(value)
            }
        }
    }
}
