package pis.android.rssplayer.androidtv.ui.home.setting

import pis.android.rssplayer.androidtv.base.fragment.vipe.BasePresenter

/**
 * Builds the settings list through the interactor and hands it to the view.
 */
class SettingPresenter(view: SettingContract.View) : BasePresenter<SettingContract.View, SettingContract.Interactor>(view),
        SettingContract.Presenter {

    override fun initInteractor(): SettingContract.Interactor = SettingInteractor(this)

    override fun getData() {
        interactor.initSetting(context) { items ->
            view.showData(items.toMutableList())
        }
    }
}
