/*
 * Creates one HttpClientImpl when the class loads and hands that same instance, typed as
 * HttpClient2, to every caller.
 */
package com.evralio.framework.http;

import com.evralio.framework.http.client.HttpClientImpl;

/**
 * 装配HttpClient
 */
public class HttpClientHolder {
    private static HttpClientImpl client;

    static {
        client = new HttpClientImpl();
    }

    public static HttpClient2 getClient() {
        return client;
    }
}
