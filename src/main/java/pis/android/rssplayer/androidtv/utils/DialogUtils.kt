/*
 * Builds three kinds of dialogs: an error dialog that reports its Ok click to the caller, a plain
 * info dialog, and an untitled loading dialog. The caller must call show() on each one.
 */
package pis.android.rssplayer.androidtv.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import pis.android.rssplayer.androidtv.R

object DialogUtils {
    fun createErrorDialog(context: Context, message: String, onButtonOkClicked: DialogInterface.OnClickListener): Dialog {
        return AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", onButtonOkClicked)
                .create()
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content has been set. The background is transparent and the screen behind is
     * not dimmed, so only the content of dialog_loading shows.
     */
    fun createLoadingDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_loading)
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        return dialog
    }

    /**
     * Tapping the Ok button just dismisses the dialog, and no callback goes to the caller.
     */
    fun createInfoDialog(context: Context, title: String, info: String): Dialog {
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton("Ok") { dialog, which ->
                    dialog.dismiss()
                }
                .create()
    }
}
