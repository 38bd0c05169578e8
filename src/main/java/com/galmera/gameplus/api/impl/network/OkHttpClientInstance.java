/*
 * Holds one lazily created OkHttpClient for the whole process.
 */
package com.galmera.gameplus.api.impl.network;

import okhttp3.OkHttpClient;

/** The one OkHttpClient that the app's requests share. */
public class OkHttpClientInstance {
    private static OkHttpClient instance;

    /**
     * Synchronized so that two threads making the first call cannot each build a client; every
     * later call returns the same object.
     */
    public static synchronized OkHttpClient getInstance() {
        if (instance == null) {
            instance = new OkHttpClient();
        }
        return instance;
    }
}
