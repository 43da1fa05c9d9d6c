/*
 * Keeps one Retrofit ApiService for the app and rebuilds it when the selected environment's API
 * base changes. getApiService reads the selection on every call and compares it with the base the
 * cached service was built on.
 */
package com.jalvatro;

import android.content.Context;

import com.jalvatro.net.ApiService;
import com.jalvatro.utils.user.log.VLog;

import repository.EnvironmentRepository;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit ApiService, built on the selected environment's API base (ipBase) and built
 * again when another environment is selected.
 */
public class CasinoComponentLoader {

    private static CasinoComponentLoader instance;

    private ApiService mApiService;
    private String mBaseUrl;

    public static synchronized CasinoComponentLoader getInstance() {
        if (instance == null) {
            instance = new CasinoComponentLoader();
        }
        return instance;
    }

    public synchronized ApiService getApiService(Context context) {
        String baseUrl = EnvironmentRepository.getSelectedEnvironment(context).getIpBase();
        // Example: base A followed by A again reuses the service. A switch to B builds a new
        // service and records B, so later calls with B reuse it.
        if (mApiService == null || !baseUrl.equals(mBaseUrl)) {
            VLog.d(getClass(), "Build ApiService on " + baseUrl);
            mApiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            mBaseUrl = baseUrl;
        }
        return mApiService;
    }
}
