/*
 * Exposes the FAQ list LiveData obtained once from the ZeroMiRequests singleton in the
 * constructor. Every observer shares that one instance, and the view model keeps no other state.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.api.ZeroMiRequests;
import com.lordatra.freezone.model.FAQModel;

import java.util.List;

public class FAQViewModel extends AndroidViewModel {
    private final LiveData<List<FAQModel>> faqList;

    public FAQViewModel(@NonNull Application application) {
        super(application);
        faqList = ZeroMiRequests.getInstance().getFaqList();
    }

    public final LiveData<List<FAQModel>> getFaqList() {
        return faqList;
    }
}
