/*
 * Keeps every link inside the fragment's WebView and shows the progress indicator while a page
 * loads. Both shouldOverrideUrlLoading overloads (the request form for API 24 and later, the
 * string form for older versions) go through handleUrl. handleUrl loads the chosen URL itself and
 * returns true, so the WebView does not also load it.
 */
package com.lordatra.freezone.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

final class WebPageClient extends WebViewClient {

    private LordatraWebFragment fragment;
    /**
     * Set when a .pdf page starts. When a .pdf page finishes, onPageFinished clears the flag, or,
     * if no start was seen, loads the URL once more.
     */
    private boolean pdfLoading = false;

    WebPageClient(LordatraWebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (url.endsWith(".pdf")) {
            if(!pdfLoading){
                fragment.webView.loadUrl(url);
            } else {
                pdfLoading = false;
            }
        }
        fragment.progressView.setVisibility(View.GONE);
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        fragment.progressView.setVisibility(View.VISIBLE);
        if (url.endsWith(".pdf")) {
            pdfLoading = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    /** Loads the URL in the web view, showing PDF files through the Google Docs viewer. */
    private boolean handleUrl(String url) {
        Log.i("[dmi]DmWvFragment","shouldOverrideUrlLoading() URL: "+url);

        String finalUrl = url;
        if (url.contains("prototype.com")) {
            try {
                String query = new URL(url).getQuery();
                if (isWebUrl(query)) {
                    finalUrl = query;
                }
            } catch (Exception e) {
                // keep the original URL
            }
        }
        // Checked on the original URL; a match replaces any target picked above, and URLs already
        // wrapped in the viewer are not wrapped twice.
        if (url.endsWith(".pdf") && !url.contains("gview?embedded=true&url")) {
            finalUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
        }

        fragment.webView.loadUrl(finalUrl);
        return true;
    }

    /**
     * Null, or a URL whose scheme is not http or https (compared case-insensitively), gives false.
     */
    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

}
