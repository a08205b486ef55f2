package com.brivafen.ownerji.Retrofit;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The one Retrofit of the app. Endpoint names are relative to base_url, which ends in "/".
 * Callbacks run on the main thread.
 */
public class RetrofitClient {

    /**
     * The backend's address: the system property ownerji.base_url, else this machine's port 8000.
     */
    public static String base_url = System.getProperty("ownerji.base_url", "http://127.0.0.1:8000/api/");

    /**
     * The IFSC lookup's address (ends in "/"): the system property ownerji.ifsc_url, else its
     * public host.
     */
    public static String ifsc_url = System.getProperty("ownerji.ifsc_url", "https://ifsc.razorpay.com/");

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(base_url)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .client(client)
                    .callbackExecutor(ContextCompat.getMainExecutor(context.getApplicationContext()))
                    .build();
        }
        return retrofit;
    }
}
