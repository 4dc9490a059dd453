/*
 * Builds Retrofit service proxies that return RxJava 2 types and parse JSON with the shared Gson.
 * They run over an OkHttp client that sends every call through ApiInterceptor. Each createService
 * or createServiceForUrl call builds a fresh Retrofit and OkHttpClient, and nothing is cached
 * between calls.
 */
package com.pritarel.airdoctor.commons.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.pritarel.airdoctor.ui.appbase.ApiConfig;
import com.pritarel.airdoctor.utils.GsonProvider;

public class RetrofitClient {
    /**
     * Timeouts in seconds, applied in createOkHttpClient.
     */
    public final static int CONNECT_TIMEOUT = 10;
    public final static int READ_TIMEOUT = 30;
    public final static int WRITE_TIMEOUT = 30;

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so url must end with one.
     */
    private static Retrofit buildRetrofit(String url, CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(createOkHttpClient())
                .baseUrl(url)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory);
        return builder.build();
    }

    public static <T> T createService(Class<T> service) {
        return getRetrofit(ApiConfig.BASE_URL).create(service);
    }

    public static <T> T createServiceForUrl(String url, Class<T> service) {
        return getRetrofit(url).create(service);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        return buildRetrofit(baseUrl, RxJava2CallAdapterFactory.create(), GsonConverterFactory.create(GsonProvider.getInstance().getGson()));
    }

    private static OkHttpClient createOkHttpClient() {
       // An application interceptor runs once per call and sees the response before the Gson
       // converter does, so its exceptions are raised first.
       OkHttpClient.Builder builder= new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor());
               builder.connectTimeout(RetrofitClient.CONNECT_TIMEOUT, TimeUnit.SECONDS)
               .readTimeout(RetrofitClient.READ_TIMEOUT,TimeUnit.SECONDS)
               .writeTimeout(RetrofitClient.WRITE_TIMEOUT,TimeUnit.SECONDS);
       return builder.build();
    }
}
