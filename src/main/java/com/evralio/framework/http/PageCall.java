/*
 * Paged request on top of ProxyCall that records the current page from each parsed response and
 * sends a page parameter on later requests. enqueuePage asks for a given page and enqueueNextPage
 * asks for currentPage + 1. Both store requestPage, which addExtraParams adds before encryptParams
 * runs. When the call is enqueued, parsing runs on an Rx io thread, so currentPage is written
 * there.
 */
package com.evralio.framework.http;

import com.evralio.framework.http.bean.PageBean;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;

import java.util.Map;

/**
 * 分页列表请求
 */
public class PageCall<T> extends ProxyCall {
    private int currentPage;
    private int requestPage;
    private Callback<PageListResponse<T>> callback;

    @Override
    protected Object parseResponse(ResponseBody responseBody) {
        return parsePageResponse(responseBody);
    }

    protected PageListResponse<T> parsePageResponse(ResponseBody responseBody) {
        PageListResponse<T> response = (PageListResponse<T>) super.parseResponse(responseBody);
        PageListBean<T> data = response.getData();
        if (data != null) {
            PageBean pageBean = data.getPage();
            if (pageBean != null) {
                currentPage = pageBean.getNowPage();
            }
        }
        return response;
    }

    @Override
    protected void addExtraParams(Map params) {
        // A requestPage of 0 or below adds nothing, as before any enqueuePage or enqueueNextPage
        // call.
        if (requestPage > 0) {
            params.put("page", "" + requestPage);
        }
    }

    public void enqueueNextPage(Callback<PageListResponse<T>> callback) {
        nextPage();
        super.enqueue(callback);
    }

    @Override
    public void enqueue(Callback callback) {
        this.callback = callback;
        super.enqueue(callback);
    }

    public void enqueuePage(int page, Callback<PageListResponse<T>> callback) {
        setRequestPage(page);
        enqueue(callback);
    }

    private void setRequestPage(int requestPage) {
        this.requestPage = requestPage;
    }

    private void nextPage() {
        // Based on the last parsed page: after page 3 this requests 4, and with no response yet it
        // requests 1.
        requestPage = currentPage + 1;
    }

    public int getCurrentPage() {
        // The getters clamp to 1, so before any response, or when the server reports page 0,
        // callers see page 1.
        return currentPage < 1 ? 1 : currentPage;
    }

    public int getRequestPage() {
        return requestPage < 1 ? 1 : requestPage;
    }
}
