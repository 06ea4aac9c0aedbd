/*
 * Event carrying the must-have app list that the loader fetched.
 */
package com.evralio.market.event;

import com.evralio.market.mode.App;

import java.util.List;

public class GetMustAppSccessEvent extends Event {
    public List<App> apps;
}
