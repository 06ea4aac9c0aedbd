package com.evralio.framework.http;

import com.evralio.framework.http.exception.ConvertException;

import java.io.IOException;

/**
 * 发起一次请求。此接口可以用以接收同步执行的返回结果，或者异步执行的结果回调。
 */
public interface Call<T> {

    /**
     * 设置请求生成器
     *
     * @return 返回当前对象
     */
    Call<T> setBuilder(RequestBuilder builder);

    /**
     * 异步执行并进行返回回调。 {@link Callback#onSuccess} 或者 {@link Callback#onFailure} 会
     * 在接收到响应或请求失败之后被调用。
     *
     * @param callback 回调接口
     */
    void enqueue(Callback<T> callback);

    /**
     * 同步执行请求，并返回执行结果
     *
     * @throws IOException     发生IO异常返回
     * @throws ConvertException 转换异常
     */
    T execute() throws IOException, ConvertException;
}
