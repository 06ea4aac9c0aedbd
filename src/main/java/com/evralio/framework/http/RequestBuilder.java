/*
 * Fluent contract for describing one request. Each setter returns the builder for chaining, and
 * the getters let a Call read the settings back after build(). The constants give the request
 * types, GET 0 and POST 1, and the encryption types 0 to 2.
 */
package com.evralio.framework.http;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 请求生成器
 */
public interface RequestBuilder {
    /**
     * 请求方式
     */
    public final static int REQUEST_TYPE_GET = 0;
    /**
     * ProxyCall handles any value other than REQUEST_TYPE_GET on its non-GET path, which appends
     * the parameters to the URL.
     */
    public final static int REQUEST_TYPE_POST = 1;

    /**
     * 请求加密方式
     */
    public final static int ENCRYPT_TYPE_SECRET = 2; /* 签名密匙 */
    public final static int ENCRYPT_TYPE_DATA = 1; /* data请求*/
    /**
     * On GET, ProxyCall has no branch for 0, so the parameters are sent without a data value or
     * signature.
     */
    public final static int ENCRYPT_TYPE_PLAIN = 0; /* 明文*/

    /**
     * 构造请求对象
     */
    Call<?> build();

    /**
     * 设置请求对象
     */
    RequestBuilder setCallClass(Class<?> callClass);

    /**
     * 设置请求URL
     */
    RequestBuilder setUrl(String url);

    /**
     * 类型转换器
     */
    RequestBuilder setConverter(Converter converter);

    /**
     * 请求返回的数据类型
     */
    RequestBuilder setResponseType(Type type);

    /**
     * 设置请求类型,是否使用POST请求
     */
    RequestBuilder setRequestType(int type);

    /**
     * 获取加密类型
     */
    int getEncryptType();

    /**
     * 设置参数加密类型
     */
    RequestBuilder setEncryptType(int encryptType);

    /**
     * 获取请求类型
     */
    int getRequestType();

    /**
     * 添加单个参数
     *
     * @param name  参数名称
     * @param value 参数值
     */
    RequestBuilder addParam(String name, String value);

    /**
     * 添加多个参数
     */
    RequestBuilder addParams(Map<String, String> params);

    /**
     * 获取参数
     */
    Map<String, String> getParams();

    /**
     * 获取类型转换器
     */
    Converter getConverter();

    /**
     * 获取请求URL
     */
    String getUrl();

    /**
     * 请求返回的数据类型
     */
    Type getResponseType();
}
