package com.evralio.framework.http;

import com.evralio.framework.http.client.CallbackAdapter;

import java.io.IOException;
import java.util.Map;

/**
 * 客户端
 */
public interface HttpClient2 {

    /**
     * 同步请求
     *
     * @param url 请求的完整地址
     * @return 返回response
     */
    ResponseBody get(String url) throws IOException;

    /**
     * 同步请求，附带参数
     *
     * @param url    请求的完整地址
     * @param params 请求参数
     * @return 返回response
     */
    ResponseBody getWithParams(String url, Map<String, String> params) throws IOException;

    /**
     * 异步请求
     *
     * @param url      请求的完整地址
     * @param callback 回调函数
     */
    void enqueue(String url, CallbackAdapter callback);

    /**
     * 异步请求，附带参数
     *
     * @param url      请求的完整地址
     * @param params   请求参数
     * @param callback 回调函数
     */
    void enqueueWithParams(String url, Map<String, String> params, CallbackAdapter callback);
}
