/*
 * Wraps the Google Mobile Ads SDK for a banner placed in a FrameLayout and one shared interstitial
 * ad. init must run before showAds, because mInterstitialAd is lateinit and showAds reads it at
 * once. Each showAds call replaces the interstitial's listener. It then either shows an already
 * loaded ad or starts a load, and the listener shows the ad when the load finishes.
 */
package pis.android.rssplayer.androidtv.utils

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.util.Date

object GoogleAdsController{
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Epoch milliseconds of the latest interstitial show call, and 0 until the first one.
     */
    var lastOpenAdTime = 0L

    fun init(context: Context){
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
    }

    fun attachAd(adContainer: FrameLayout){
        val adView = AdView(adContainer.context)
        adView.adUnitId = "ca-app-pub-0000000000000000/1111111111"
        adView.adSize = AdSize.FULL_BANNER
        adContainer.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // On a failed banner load the container is emptied, which also removes the AdView added
        // above.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adContainer.removeAllViews()
            }
        }
    }

    fun detachAd(adContainer: FrameLayout) {
        adContainer.removeAllViews()
    }

    fun showAds(onAdLoading: () -> Unit,
                onAdLoaded: () -> Unit,
                onAdClosed: () -> Unit,
                onAdError: (() -> Unit)? = null){
        // Only the callbacks from the latest showAds call fire, because this replaces any earlier
        // listener.
        mInterstitialAd.adListener = object : AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
                onAdLoaded.invoke()
                mInterstitialAd.show()
                lastOpenAdTime = Date().time
            }

            override fun onAdClosed() {
                super.onAdClosed()
                onAdClosed.invoke()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // When onAdError is null, a failed load produces no callback after onAdLoading.
                onAdError?.invoke()
            }
        }
        if(!mInterstitialAd.isLoaded){
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            onAdLoading.invoke()
        }else{
            // This branch invokes neither onAdLoading nor onAdLoaded. Only onAdClosed follows,
            // through the listener.
            mInterstitialAd.show()
            lastOpenAdTime = Date().time
        }
    }
}
