/*
 * Paged request on top of ProxyCall that records paging state from each parsed response and sends
 * a page number back. Parsing copies nowPage and pageCount from the PageBean into currentPage and
 * totalPages. executeNextPage sets requestPage to currentPage + 1 and runs synchronously, and
 * addExtraParams adds it before encryptParams builds the request.
 */
package com.evralio.framework.http;

import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.framework.http.bean.PageBean;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

/**
 * 分页列表控制
 */
public class AbsPageCall<P extends PageListBean<?>> extends ProxyCall {
    private int currentPage;
    private int totalPages;
    private int requestPage;
    private Callback<AbsPageListResponse<P>> callback;

    @Override
    protected Object parseResponse(ResponseBody responseBody) {
        return parsePageResponse(responseBody);
    }

    protected AbsPageListResponse<P> parsePageResponse(ResponseBody responseBody) {
        // A null response fails at getData and reaches the caller of execute as a
        // ConvertException.
        AbsPageListResponse<P> response = (AbsPageListResponse<P>) super.parseResponse(responseBody);
        PageListBean<?> data = response.getData();
        if (data != null) {
            PageBean pageBean = data.getPage();
            if (pageBean != null) {
                currentPage = pageBean.getNowPage();
                totalPages = pageBean.getPageCount();
            }
        }
        return response;
    }

    @Override
    protected void addExtraParams(Map params) {
        // Zero, the initial value, adds no page parameter.
        if (requestPage > 0) {
            params.put("page", "" + requestPage);
        }
    }

    public AbsPageListResponse<P> executeNextPage() throws IOException, ConvertException {
        nextPage();
        return (AbsPageListResponse<P>) super.execute();
    }

    public boolean hasNextPage() {
        // Both counts start at 0, so this is false until a response with a PageBean is parsed. For
        // example, nowPage 2 of pageCount 5 gives true, and the next page requested is 3.
        return currentPage < totalPages;
    }

    @Override
    public void enqueue(Callback callback) {
        this.callback = callback;
        super.enqueue(callback);
    }

    private void nextPage() {
        requestPage = currentPage + 1;
    }
}
