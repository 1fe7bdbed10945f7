/*
 * Shows a web page in a WebView with a title bar and a close button. onCreate reads the link, a
 * YouTube flag and a title from the launching intent. It sets up the WebView before loading the
 * link, then attaches the close listener and gives the WebView focus. The back key steps back
 * through the WebView history and leaves the activity only when there is no earlier page. A
 * loading dialog is created, but the page callbacks only call the base class.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_web_viewer.*

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.activity.BaseActivity
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.DialogUtils

class WebViewerActivity : BaseActivity() {

    private lateinit var mUrl: String

    private var mIsYoutubeLink = false

    private var mLoadingDialog: Dialog? = null

    override fun getLayoutResId() = R.layout.activity_web_viewer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The link is stored in a non-null lateinit property, so the launching intent has to carry
        // this extra.
        mUrl = intent.getStringExtra(Constants.Key.LINK)
        mIsYoutubeLink = intent.getBooleanExtra(Constants.Key.IS_YOUTUBE_LINK, false)
        tvTitle.text = intent.getStringExtra(Constants.Key.TITLE)

        // This runs before loadUrl so that JavaScript, DOM storage and the custom client already
        // apply to the first page load.
        setupWeb()

        mLoadingDialog = DialogUtils.createLoadingDialog(this)

        webView.loadUrl(mUrl)

        setEventListeners()

        // Focus goes to the WebView so that the first remote-control key events reach the page.
        webView.requestFocus()
    }

    private fun setupWeb() {
        val webSettings = webView.settings
        // With both settings on, the page is laid out at its own viewport width and then zoomed
        // out to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        webView.webChromeClient = object : WebChromeClient() {
        }

        webView.webViewClient = RssWebViewClient()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back moves to the previous page in the WebView history. Only when there is none does the
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun showLoadingDialog() {
        mLoadingDialog?.apply { show() }
    }

    private fun dismissLoadingDialog() {
        // The dialog is dismissed only if it is showing.
        mLoadingDialog?.apply { if (isShowing) dismiss() }
    }

    inner class RssWebViewClient : WebViewClient() {

        /**
         * Returning false lets the WebView load every navigated link itself instead of passing it
         * to another app.
         */
        override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    private fun setEventListeners() {

        btnClose.setOnClickListener {
            finish()
        }
    }
}
