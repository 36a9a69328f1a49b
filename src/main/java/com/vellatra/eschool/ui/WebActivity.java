/*
 * Shows the web page whose address comes in the Intent extra "url", with the page's title in the
 * toolbar and the back key stepping through the page history before closing.
 */
package com.vellatra.eschool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

/**
 * 网页：加载"url"传入的地址
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Runs inside BaseActivity.onCreate before the layout is set, so url is ready when
        // onCreate below loads it.
        url = intent.getStringExtra("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_web);
        webView = findViewById(R.id.wvWeb);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only on the first page does it close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
