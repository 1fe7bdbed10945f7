/*
 * Collects an RSS title and link in a modal, untitled dialog. Both fields are prefilled when a
 * non-blank title is given, so the same dialog serves for editing an existing channel. Confirming
 * with a blank link shows a toast and keeps the dialog open. Otherwise the dialog closes and
 * passes (title, link) to the callback set through setOnPositiveButtonClicked.
 */
package pis.android.rssplayer.androidtv.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import pis.android.rssplayer.androidtv.R

class ChannelDialog(
        context: Context,
        private val rssTitle: String = "",
        private val rssLink: String = ""
) : Dialog(context) {

    private var onPositiveButtonClicked : ((String, String) -> Unit)? = null
    private val mIsEdit = rssTitle.isNotBlank()

    /**
     *
     * @param onPositiveButtonClicked (Title, Link) -> Unit
     */
    fun setOnPositiveButtonClicked(onPositiveButtonClicked : (String, String) -> Unit) {
        this.onPositiveButtonClicked = onPositiveButtonClicked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_channel)
        setCancelable(false)

        // A blank title leaves both fields empty, even if rssLink was given.
        if (rssTitle.isNotBlank()) {
            findViewById<EditText>(R.id.etTitle).setText(rssTitle)
            findViewById<EditText>(R.id.etLink).setText(rssLink)
        }

        setEventListeners()
    }

    private fun setEventListeners() {
        findViewById<Button>(R.id.btnNegative).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.btnPositive).setOnClickListener {
            val linkStr = findViewById<EditText>(R.id.etLink).text.toString()

            // Only the link is checked; an empty title with a filled link is still passed on as
            // ("", link).
            if(linkStr.isBlank()) {
                Toast.makeText(context, "Link cannot be empty.", Toast.LENGTH_SHORT).show()
            } else {
                dismiss()
                onPositiveButtonClicked?.apply {
                    invoke(findViewById<EditText>(R.id.etTitle).text.toString(), linkStr)
                }
            }
        }
    }
}
