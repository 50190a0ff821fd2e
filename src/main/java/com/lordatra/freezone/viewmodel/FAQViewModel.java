package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.lordatra.freezone.api.ZeroMiRequests;

public class FAQViewModel extends AndroidViewModel {
    public FAQViewModel(@NonNull Application application) {
        super(application);
        // The result is not kept, so this only triggers the fetch inside ZeroMiRequests.
        ZeroMiRequests.getInstance().getFaqList();
    }
}
