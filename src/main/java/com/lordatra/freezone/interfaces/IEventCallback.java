/*
 * Event hooks for sd status data changes, web view setup and exit, and a selected asset URL.
 */
package com.lordatra.freezone.interfaces;

public interface IEventCallback {

    void sdStatusChanged(String stData, String rcData);
    void onWebViewInit();
    void onWebViewExit();
    void onAssetSelected(String url);


}
