/*
 * Reads the app list saved under the preference key "freeZoneAppItems". The stored string goes
 * through PbeCipher.decrypt, and Gson parses the result as a list of AppModel.
 */
package com.lordatra.freezone.cache;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.report.PbeCipher;
import com.lordatra.smi.util.PrefsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AppListCache {

    public AppListCache() {
    }

    public AppListCache(byte marker) {
    }

    public static List<AppModel> loadCachedAppList() {

        List<AppModel> cachedAppList = new ArrayList<>();

        Gson gson = new Gson();
        PbeCipher pbeCipher = PbeCipher.getInstance();

        String json = PrefsStore.getString("freeZoneAppItems", null);

        // When nothing is stored, the empty ArrayList created above is returned and the cipher is
        // never called.
        if (json != null) {

            // The anonymous TypeToken subclass keeps the generic List<AppModel> type, which Gson
            // needs in order to build AppModel elements instead of plain maps.
            Type type = new TypeToken<List<AppModel>>() {
            }.getType();
            try {
                json = pbeCipher.decrypt(json);
            } catch (Exception e) {
                e.printStackTrace();
                // If decryption fails, nothing cached can be read: the list is empty.
                json = "[]";
            }
            cachedAppList = gson.fromJson(json, type);
        }
        return cachedAppList;
    }
}
