package de.zensazo.antennapod.net.common;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that the app shares, so that all requests use the same connection pool.
 */
public final class AntennapodHttpClient {
    private static final OkHttpClient httpClient = new OkHttpClient();

    private AntennapodHttpClient() {
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }
}
