/*
 * Shows one web page in a WebView, with the title and the address taken from intent extras.
 */
package com.ly.videoplayer.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.utils.BannerUtils;

/**
 * 网页：标题取 extra "title"，地址取 extra "url"
 */
public class WebViewActivity extends BaseFragmentActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        BannerUtils.setTitle(mActivity, getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initViewAndEvent() {
        webView = findViewById(R.id.webView);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed explicitly so that it stops loading and frees its resources
        // along with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
