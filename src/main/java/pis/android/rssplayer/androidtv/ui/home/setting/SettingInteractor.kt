/*
 * Builds five settings rows from the settings string array, pairing each title with a value and a
 * position, and hands the list to the callback synchronously.
 */
package pis.android.rssplayer.androidtv.ui.home.setting

import android.content.Context

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.vipe.BaseInteractor
import pis.android.rssplayer.androidtv.data.models.Setting
import pis.android.rssplayer.androidtv.utils.SettingUtils

class SettingInteractor(presenter: SettingContract.Presenter) : BaseInteractor<SettingContract.Presenter>(presenter)
    , SettingContract.Interactor {
    override fun initSetting(context: Context, onSuccess: (List<Setting>) -> Unit) {
        val settings = mutableListOf<Setting>()
        var index = 0
        val settingArray = context.resources.getStringArray(R.array.settings)
        // index advances after each read, so titles are taken in array order and the array needs
        // at least five entries; only this first row carries the current cache time.
        settings.add(Setting(settingArray[index++], SettingUtils.cacheTime.toString(), 0))
        settings.add(Setting(settingArray[index++], "", 1))
        settings.add(Setting(settingArray[index++], "", 2))
        settings.add(Setting(settingArray[index++], "http://app.example/about.html", 3))
        // The version comes from the app's own package info.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        settings.add(Setting(settingArray[index], version, 4))
        onSuccess.invoke(settings)
    }
}
