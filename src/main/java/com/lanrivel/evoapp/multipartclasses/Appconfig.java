/*
 * Builds a new Retrofit client on every call, rooted at HttpUrlPath.baseUrl, whose Gson converter
 * turns JSON answers into model objects such as Resp_result.
 */
package com.lanrivel.evoapp.multipartclasses;

import android.os.Handler;
import android.os.Looper;

import com.lanrivel.evoapp.Bean.HttpUrlPath;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Appconfig {

    public static Retrofit getRetrofit() {
        // Callbacks update the screen, so they are delivered on the main thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(HttpUrlPath.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
