package com.evralio.framework.http.bean;

public class AbsPageListResponse<P extends PageListBean<?>> extends Response<P> {
}
