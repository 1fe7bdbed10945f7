/*
 * A mutable title and value pair tagged with its position.
 */
package pis.android.rssplayer.androidtv.data.models

data class Setting(var title: String, var value: String, var position: Int)
