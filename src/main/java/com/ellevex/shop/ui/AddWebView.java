package com.ellevex.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.ellevex.R;

/**
 * Shows a business-school article: the page at the extra "uri" under the extra "title". Links
 * open in the same view, and back goes back through the pages opened here first.
 */
public class AddWebView extends BaseUi {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_add_web_view);
        View titletop = findViewById(R.id.id_title_bar);
        TextView titletext = (TextView) titletop.findViewById(R.id.title_text);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titletext.setText(title);
        }
        titletop.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String uri = getIntent().getStringExtra("uri");
        if (uri != null) {
            webView.loadUrl(uri);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
