/*
 * Event carrying one flag that says whether a network connection exists.
 */
package com.evralio.market.event;

public class NetworkConnEvent extends Event {
    public boolean isConnected;
}
