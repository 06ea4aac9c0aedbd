/*
 * Connection status event; the dialog treats any status but WIFI as disconnected.
 */
package com.evralio.market.event;

public class NetWorkChangeEvent extends Event {
    public static final int WIFI = 1, MOBILE_WORK = 2, NOT_NET = 3;

    public int connStatus;
}
