package com.lordatra.freezone.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** A 2xx answer with no body, such as 204, gives no list, as a failure does. */
@RunWith(RobolectricTestRunner.class)
public class ListCallbackTest {

    @Test
    public void anAnswerWithoutABodyGivesNoCatalogAndNoFaq() {
        MutableLiveData apps = new MutableLiveData<>(new Object());
        new AppListCallback(apps).onResponse(null, Response.success(null));
        assertNull(apps.getValue());

        MutableLiveData faq = new MutableLiveData<>();
        new FaqListCallback(faq).onResponse(null, Response.success(null));
        assertTrue(faq.getValue() == null);
    }
}
