/*
 * Builds one Retrofit instance on first use and caches it in a static field for every later call.
 * The instance points at URLS.common(), uses Gson conversion, and runs on an OkHttp client that
 * allows 180 seconds each to connect and to read.
 */
package com.calrodor.easylife.retrofit;

import com.google.gson.Gson;
import com.calrodor.easylife.utils.URLS;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public  class RetrofitClient {

    private static Retrofit retrofit = null;
    private static Gson gson;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .build();

            // Retrofit requires the base URL to end in a slash, which URLS.common() does, so
            // relative paths such as GetAssociateLogin are appended under it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(URLS.common())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

        }
        return retrofit;
    }
}
