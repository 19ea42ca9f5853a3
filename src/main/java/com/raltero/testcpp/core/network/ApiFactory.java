/*
 * Creates Retrofit clients for the report endpoint. The constructor prepares one OkHttp builder
 * with a 12-second read timeout and a 4 MiB disk cache under the app cache directory. Each
 * createReportApi call then builds a fresh OkHttpClient from that builder and binds it to the Gson
 * converter.
 */
package com.raltero.testcpp.core.network;

import android.content.Context;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ApiFactory {

    private final OkHttpClient.Builder okHttpBuilder;

    public ApiFactory(Context context) {
        okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.readTimeout(12, TimeUnit.SECONDS);

        File cacheFile = new File(context.getCacheDir(), "http-cache");
        // 4*1024*1024 is 4,194,304 bytes of cache in "<cacheDir>/http-cache".
        okHttpBuilder.cache(new Cache(cacheFile, 4*1024*1024));
    }

    public ReportApi createReportApi() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The system property "report.api.url" points the app at another server, such as a local one.
        builder.baseUrl(System.getProperty("report.api.url", "https://api.example/"));
        // Every call builds a new client, but all of them hold the same Cache instance from the
        // builder.
        builder.client(okHttpBuilder.build());
        // Gson turns ReportRequest into the JSON body and the JSON reply into ReportResponse.
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(ReportApi.class);
    }
}
