/*
 * Paged app-list response; isEmpty is true when data or its list is null or the list has no items.
 */
package com.evralio.market.mode;

import com.evralio.framework.http.bean.Response;

public class PageApp extends Response<ResponseContent> {

    public boolean isEmpty(){
        ResponseContent rc = getData();
        return rc == null || rc.list == null || rc.list.isEmpty();
    }
}
