// Stand-in for the Dailymotion player SDK's PlayerWebView (the SDK is not served): a WebView that loads
// the Dailymotion player page of a video id with the given player params.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

public class PlayerWebView extends WebView {
    private static final String PLAYER_URL = "https://www.dailymotion.com/embed/video/";

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void load(String videoId, Map<String, String> params) {
        Uri.Builder url = Uri.parse(PLAYER_URL + videoId).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        loadUrl(url.build().toString());
    }
}
