package com.evralio.framework.http;

/**
 * 异步请求返回接口
 */
public interface Callback<T> {

    /**
     * 返回成功
     *
     * @param call     请求对象
     * @param response 返回结果
     */
    void onSuccess(Call<T> call, T response);

    /**
     * 返回失败
     *
     * @param throwable 异常或者错误信息
     */
    void onFailure(Call<T> call, Throwable throwable);
}
