/*
 * Exposes the app list LiveData taken from the ZeroMiRequests singleton when the view model is
 * built. The field initializer runs before the constructor body, and every getAppList call returns
 * that same instance.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.api.ZeroMiRequests;
import com.lordatra.freezone.model.AppModel;

import java.util.List;

public class AppListViewModel extends AndroidViewModel {
    private final LiveData<List<AppModel>> appList = ZeroMiRequests.getInstance().getAppList();

    public AppListViewModel(@NonNull Application application) {
        super(application);
    }

    public final LiveData<List<AppModel>> getAppList() {
        return this.appList;
    }
}
