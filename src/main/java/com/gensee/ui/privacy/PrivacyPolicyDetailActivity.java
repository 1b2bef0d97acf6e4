/*
 * Shows a web page under a title bar, both taken from the launching Intent: the URL extra is
 * loaded into a JavaScript-enabled WebView and the title extra is set on the title bar.
 */
package com.gensee.ui.privacy;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class PrivacyPolicyDetailActivity extends BaseActivity {

    public static String PRIVACY_POLICY_WEB_URL = "PRIVACY_POLICY_WEB_URL";
    public static String PRIVACY_POLICY_DETAIL_TITLE = "PRIVACY_POLICY_DETAIL_TITLE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_detail);
        setStatusBar(Color.WHITE);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning false lets the WebView load every link the page follows itself, so navigation
        // stays on this screen instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        String webUrl = getIntent().getStringExtra(PRIVACY_POLICY_WEB_URL);
        webView.loadUrl(webUrl);

        GsTitleBar gl_join_title_ly = (GsTitleBar) findViewById(R.id.join_title_ly);
        gl_join_title_ly.setTitle(getIntent().getStringExtra(PRIVACY_POLICY_DETAIL_TITLE));

    }
}
