/*
 * Shows an HTML page bundled in the app's assets inside a WebView placed in the base layout.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gst.common.BaseActivity;

public class NewYTCardNoticeActivity extends BaseActivity {
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.view_webview);
        webview = (WebView) findViewById(R.id.webview);
        init();
    }

    private void init() {
        setTitle("\ufffd\ufffd\u0368\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        getTerm();
    }

    /**
     * webview is assigned in onCreate before init calls this, so calling it before onCreate would
     * hit a null view.
     */
    public void getTerm() {
        webview.loadUrl("file:///android_asset/ytcard.htm");
    }
}
