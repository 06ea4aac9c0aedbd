package com.evralio.framework.http.client;

import com.evralio.framework.http.ResponseBody;

/**
 * 客户端异步请求回调
 */
public interface CallbackAdapter {

    void onResponse(ResponseBody responseBody);

    void onFailure(Throwable throwable);
}
