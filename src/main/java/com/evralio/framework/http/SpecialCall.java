/*
 * Paged request on top of ProxyCall for SpecialResponse data, with three type parameters for the
 * parts of that response. Each parse stores the reported nowPage as currentPage. enqueuePage and
 * enqueueNextPage set requestPage, which addExtraParams sends as page before encryptParams runs.
 */
package com.evralio.framework.http;

import com.evralio.framework.http.bean.PageBean;
import com.evralio.framework.http.bean.SpecialBean;
import com.evralio.framework.http.bean.SpecialResponse;

import java.util.Map;

public class SpecialCall<T, B, TO> extends ProxyCall {
    private int currentPage;
    private int requestPage;
    private Callback<SpecialResponse<T, B, TO>> callback;

    @Override
    protected Object parseResponse(ResponseBody responseBody) {
        return parseSpecialResponse(responseBody);
    }

    protected SpecialResponse<T, B, TO> parseSpecialResponse(ResponseBody responseBody) {
        // A null response throws here and reaches the callback as a ConvertException. A null data
        // or page leaves currentPage unchanged.
        SpecialResponse<T, B, TO> response = (SpecialResponse<T, B, TO>) super.parseResponse(responseBody);
        SpecialBean<T, B, TO> data = response.getData();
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
        if (requestPage > 0) {
            params.put("page", "" + requestPage);
        }
    }

    public void enqueueNextPage(Callback<SpecialResponse<T, B, TO>> callback) {
        nextPage();
        super.enqueue(callback);
    }

    @Override
    public void enqueue(Callback callback) {
        this.callback = callback;
        super.enqueue(callback);
    }

    public void enqueuePage(int page, Callback<SpecialResponse<T, B, TO>> callback) {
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
        // Clamped to 1, so before any response callers see page 1.
        return currentPage < 1 ? 1 : currentPage;
    }

    public int getRequestPage() {
        return requestPage < 1 ? 1 : requestPage;
    }
}
