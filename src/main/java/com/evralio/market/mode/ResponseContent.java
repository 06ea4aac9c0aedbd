/*
 * Pairs paging info with the App items; PageApp.isEmpty checks this list.
 */
package com.evralio.market.mode;

import java.util.ArrayList;

public class ResponseContent {
    public PageInfo page;
    public ArrayList<App> list;
}
