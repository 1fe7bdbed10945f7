package pis.android.rssplayer.androidtv.ui.home.channels

import io.reactivex.functions.Consumer

internal class EditChannelErrorConsumer(private val onEditFailed: (String) -> Unit) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // An error with a null message is dropped and the callback is never called.
        throwable.message?.also { onEditFailed.invoke(it) }
    }
}
