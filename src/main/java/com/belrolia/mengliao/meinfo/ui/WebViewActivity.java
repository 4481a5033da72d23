/*
 * Shows the page whose URL comes in the intent extra, in a WebView with JavaScript enabled.
 * Setting a plain WebViewClient keeps link navigation inside this view. The back key walks back
 * through the page history before leaving the screen.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;

/**
 * 打开网页(轮播广告的WebView、Player类型)
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;

    public static void actionStart(Activity context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, following a link would hand the URL to another app instead of
        // loading it here.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // With no url extra the WebView stays blank and nothing is requested.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through history until there is no earlier page; only then does the activity
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
