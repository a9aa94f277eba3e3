/*
 * Supplies WebActivity with the page address and title read from its starting intent; a missing
 * extra gives null.
 */
package com.ellevex.shop.ui;

import com.ellevex.shop.web.WebActivity;

/**
 * Shows a business-school article: the page at the extra "uri" under the extra "title".
 */
public class AddWebView extends WebActivity {

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("uri");
    }

    @Override
    protected String givenTitle() {
        return getIntent().getStringExtra("title");
    }
}
