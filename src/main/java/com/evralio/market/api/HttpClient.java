/*
 * Gives one shared BaseService built lazily: the holder class is initialized, and the proxy
 * created, on the first get() call.
 */
package com.evralio.market.api;

import com.evralio.framework.http.ServiceProxy;

public class HttpClient {

    private HttpClient() {
    }

    public static BaseService get() {
        return SingletonLoader.INSTANCE;
    }

    private static class SingletonLoader {
        private static final BaseService INSTANCE = new ServiceProxy.Builder().build().create(BaseService.class);
    }
}
