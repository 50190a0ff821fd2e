/*
 * Callbacks a list of AppModel entries uses to report a tapped item and its last loaded position.
 */
package com.lordatra.freezone.interfaces;

import com.lordatra.freezone.model.AppModel;

public interface AppListListener {

    void onItemClick(AppModel model);
    void onLastItemLoaded(int position, boolean isData);

}
