package com.evralio.framework.http.bean;

/**
 * 服务器返回：code为200表示成功，message为说明，data为数据
 */
public class Response<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
