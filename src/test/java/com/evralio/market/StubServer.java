package com.evralio.market;

import java.io.IOException;

import marketstub.MarketStubServer;

/**
 * The stand-in market server for tests, started once; the JVM's proxy setting points the app's
 * hosts at it.
 */
public final class StubServer {
    private static MarketStubServer server;

    public static synchronized MarketStubServer start() throws IOException {
        if (server == null) {
            server = MarketStubServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }
}
