package com.pritarel.airdoctor.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.ui.appbase.BaseActivity;
import com.pritarel.airdoctor.utils.AdBlockUtils;

/**
 * Shows a page given by the extras "title" and "url". Links open in the page only on the app's own
 * domains, and the ad elements are removed from each page once it has loaded.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !AdBlockUtils.matchesLegalDomain(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl(AdBlockUtils.getAdBlockScript(view.getContext()));
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
