/*
 * Hides the fragment's progress indicator once a load reports 100 percent; it never shows the
 * indicator again, which WebPageClient does when a page starts.
 */
package com.lordatra.freezone.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeHandler extends WebChromeClient {

    private LordatraWebFragment fragment;

    WebChromeHandler(LordatraWebFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onProgressChanged(WebView web, int newProgress) {
        super.onProgressChanged(web, newProgress);
        if(newProgress == 100) {
            fragment.progressView.setVisibility(View.GONE);
        }
    }
}
