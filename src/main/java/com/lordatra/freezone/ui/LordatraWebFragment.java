/*
 * Shows the selected web page in a WebView and ties its lifetime to the VPN session. The URL, and
 * whether the session config is enabled, are read once when the view is built. onActivityCreated
 * applies the WebView settings and attaches the chrome and page clients, which reach progressView
 * and webView through package access. With the config enabled, onStop stops an active VPN, and
 * onStart calls resetSdState when no VPN is active.
 */
package com.lordatra.freezone.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.session.SessionState;

public final class LordatraWebFragment extends LordatraBaseFragment {

    WebView webView;
 LinearLayout progressView;
    private String url;
    private View rootView;
    private boolean sdEnabled;
    /**
     * Static, so the value is shared by all instances and readable through isWebViewResumed; true
     * from onCreateView or onResume until onPause or a back exit.
     */
    private static boolean resumed;

    public static boolean isWebViewResumed() {
        return resumed;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.setWebViewClient(new WebPageClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
    }

    /**
     * Returning true consumes the back press inside the page history; only when there is no
     * history does it tear down the session and defer to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else {
            Log.i("[dmi]DmWvFragment", "Reset Sponsored Website");
            SmiManager manager = SmiManager.getInstance();
            // With the config enabled, an active VPN is stopped; otherwise sponsored data is reset
            // instead.
            if(sdEnabled) {
                if (SmiManager.isVpnActive()) {
                    manager.stopVpnService(true);
                }
            } else {
                FreeZoneEngine.getInstance().resetSponsoredData();
            }
            manager.setRestarting(false);
            resumed = false;
            return super.onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.frag_lordatra_web, container, false);
        webView = rootView.findViewById(R.id.wv_lordatra);
        rootView.findViewById(R.id.pb_loading);
        progressView = rootView.findViewById(R.id.ll_progress);
        url = FreeZoneEngine.getInstance().getSelectedPackage();
        resumed = true;
        // Read once per view creation, so onStart, onStop and onBackPressed act on the config as
        // it was when the page opened.
        sdEnabled = SessionState.getConfig().isEnabled();
        webView.loadUrl(url);


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(sdEnabled) {
            SmiManager smiManager = SmiManager.getInstance();
            if (!SmiManager.isVpnActive()) {
                smiManager.resetSdState();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops an active VPN, so the session does not run on without the
        // visible page.
        if(sdEnabled) {
            SmiManager smiManager = SmiManager.getInstance();
            if (SmiManager.isVpnActive()) {
                smiManager.stopVpnService(false);
            }
        }
    }
}
