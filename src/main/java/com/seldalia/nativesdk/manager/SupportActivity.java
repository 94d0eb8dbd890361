package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.utils.Util;

/**
 * The support screen. It loads the page set in supportPageUrl, passing the "name" and "metadata"
 * extras on as query parameters; SdkManager.openSupportPage has URL-encoded them already, so they
 * are appended as they are. Links to other schemes (mailto:, market:) open outside. With no page
 * set, the support text with the default support mail is shown instead.
 */
public class SupportActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getString(R.string.supportPageUrl);
        if (TextUtils.isEmpty(page)) {
            showText();
            return;
        }

        String url = page;
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String metadata = intent.getStringExtra("metadata");
        if (!TextUtils.isEmpty(name)) {
            url = url + (url.contains("?") ? "&" : "?") + "name=" + name;
        }
        if (!TextUtils.isEmpty(metadata)) {
            url = url + (url.contains("?") ? "&" : "?") + "metadata=" + metadata;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }
        });
        setContentView(webView);
        Util.log("support page: " + url);
        webView.loadUrl(url);
    }

    private void showText() {
        String mail = getString(Constants.supportDefaultMail);
        TextView text = new TextView(this);
        text.setText(getString(Constants.supportDialogMessage).replace("#MAIL#", mail));
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextIsSelectable(true);
        setContentView(text);
    }

    /** http and https stay in the page; anything else goes to the app that handles it. */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Util.error("no app for " + uri);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
