/*
 * Single shared client that makes the app's two asynchronous GET requests and reduces each reply
 * to a simple callback. getInstance is synchronized, and the Retrofit interface is built with Gson
 * conversion on the first request, then reused. getUniversityList hands back the parsed list model
 * or null. getStudentCount pulls today's count and the requested month's count out of a loosely
 * typed map and turns them into whole-number strings; it reports both as null when the call fails.
 * On Android, Retrofit delivers these callbacks on the main thread.
 */
package com.lordatra.reachall.network;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiRequest {

    private static String TAG = "[dmi]RetrofitApiRequest";
    private IRetrofitApi mRetrofitAPI;
    private static RetrofitApiRequest mInstance;

    private RetrofitApiRequest() {
    }

    public static synchronized RetrofitApiRequest getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitApiRequest();
        }
        return mInstance;
    }

    private IRetrofitApi getNetworkInterface() {
        if (mRetrofitAPI == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(IRetrofitApi.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mRetrofitAPI = retrofit.create(IRetrofitApi.class);
        }
        return mRetrofitAPI;
    }

    public void getUniversityList(final UniversityListCallback callback) {

        Log.i(TAG, "getUniversityList : ");

        // The full URL is the base followed by "/dev/v0/university/get/all".
        String url = IRetrofitApi.urlUniversity;
        getNetworkInterface().listUniversity(url).enqueue(new Callback<UniversityAllModel>() {
            @Override
            public void onResponse(Call<UniversityAllModel> call, Response<UniversityAllModel> response) {
                Log.i(TAG, "getUniversityList Response : " +
                        "\n" + "code:" + response.code() +
                        "\n" + "isSuccessful: " + response.isSuccessful()
                );

                // A non-2xx response reports null, as a network failure does.
                if (response.isSuccessful()) {
                    UniversityAllModel model = response.body();
                    Log.d(TAG, "length: " + model.universities.size());
                    for (UniversityModel item : model.universities) {
                        Log.d(TAG, "Name: " + item.name +
                                ", AppId: " + item.appId);
                    }
                    // The caller gets the parsed model unchanged.
                    callback.onResponse(model);
                } else {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<UniversityAllModel> call, Throwable t) {
                callback.onResponse(null);
            }
        });
    }

    public interface UniversityListCallback {
        /**
         * Receives the parsed list, or null on an error status or network failure.
         */
        void onResponse(UniversityAllModel universityModelList);
    }

    public void getStudentCount(String year, String month, final StudentInfoCallback callback) {

        Log.i(TAG, "getStudentCount");

        // Year Y and month M give base + "/dev/v0/analytics/Y/M"; the same strings are used below
        // as map keys.
        String url = IRetrofitApi.urlAnalysis + year + "/" + month;
        getNetworkInterface().fetchStudentInfo(url).enqueue(new Callback<StudentInfoModel>() {
            @Override
            public void onResponse(Call<StudentInfoModel> call, Response<StudentInfoModel> response) {
                Log.i(TAG, "getStudentCount Response : " +
                        "\n" + "code:" + response.code() +
                        "\n" + "isSuccessful: " + response.isSuccessful()
                );

                if (response.isSuccessful()) {
                    StudentInfoModel model = response.body();

                    // A successful reply with a missing body or missing keys reports empty
                    // strings, not null, so callers can tell it apart from a failed call.
                    String today = "";
                    String monthly = "";

                    if (model != null) {
                        try {
                            if (model.student != null) {
                                if (model.student.containsKey("today")) {
                                    // Gson reads untyped JSON numbers as Double, which is why the
                                    // value is cast; for example, 42 arrives as 42.0.
                                    double todayCount = (double) model.student.get("today");
                                    today = Double.toString(todayCount);
                                    if (today.contains(".")) {
                                        // Everything from the first dot is cut off with no
                                        // rounding: "42.0" becomes "42" and "3.9" becomes "3".
                                        today = today.substring(0, today.indexOf("."));
                                    }
                                }
                                // The year key maps to a nested object keyed by month, which Gson
                                // gives as a LinkedTreeMap.
                                if (model.student.containsKey(year)) {
                                    LinkedTreeMap months = (LinkedTreeMap) model.student.get(year);
                                    // A missing month returns null, and unboxing it throws. The
                                    // catch below then leaves monthly empty while keeping any
                                    // value already set in today.
                                    double monthCount = (double) months.get(month);
                                    monthly = Double.toString(monthCount);
                                    if (monthly.contains(".")) {
                                        monthly = monthly.substring(0, monthly.indexOf("."));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Type mismatches and missing nested keys end up here, and whatever
                            // was parsed before the exception is still reported.
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "today: " + today + ", Monthly: " + monthly);
                    callback.onStudentInfoResponse(today, monthly);
                } else {
                    // Error statuses report both values as null, the same as a transport failure.
                    callback.onStudentInfoResponse(null, null);
                }
            }

            @Override
            public void onFailure(Call<StudentInfoModel> call, Throwable t) {
                // Both null means the request failed in transport or with an error status.
                callback.onStudentInfoResponse(null,null);
            }
        });
    }

    public interface StudentInfoCallback {
        /**
         * Both arguments are null on failure; on success each is a whole-number string, or empty
         * when absent.
         */
        void onStudentInfoResponse(String todayCount, String monthlyCount);
    }
}
