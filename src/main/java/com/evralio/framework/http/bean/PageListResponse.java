package com.evralio.framework.http.bean;

public class PageListResponse<T> extends Response<PageListBean<T>> {
}
