/*
 * Shows a web page under a title bar; both the page address and the title come from the launching
 * intent's extras under the two public key constants. JavaScript is enabled, and links open inside
 * the same WebView.
 */
package com.gensee.privacy;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gensee.glive.BaseActivity;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class PrivacyPolicyDetailActivity extends BaseActivity{

    public static String PRIVACY_POLICY_WEB_URL = "PRIVACY_POLICY_WEB_URL";
    public static String PRIVACY_POLICY_DETAIL_TITLE = "PRIVACY_POLICY_DETAIL_TITLE";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_detail);
        setStatusBar(Color.WHITE);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load each clicked link itself instead of
                // handing it to another app such as a browser.
                return false;
            }
        });

        // Callers must put both extras under the public constants above, as PrivacyPolicyUtil
        // does.
        String privacyPolicyWebUrl = getIntent().getStringExtra(PRIVACY_POLICY_WEB_URL);
        webView.loadUrl(privacyPolicyWebUrl);

        GsTitleBar joinTitleLy = findViewById(R.id.join_title_ly);
        joinTitleLy.setTitle(getIntent().getStringExtra(PRIVACY_POLICY_DETAIL_TITLE));
    }
}
