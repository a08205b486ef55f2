/*
 * Opens one web page whose address and heading come from the launching intent; the back button
 * closes the screen.
 */
package com.brivafen.ownerji.other;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;

/**
 * Shows the page of the extra "url" under the extra "title".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Pages that need scripts work only with this on.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page comes only from the "url" extra, so callers must put it there.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
