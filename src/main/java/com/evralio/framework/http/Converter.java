package com.evralio.framework.http;

import java.lang.reflect.Type;

/**
 * 类型转换器
 */
public interface Converter {

    /**
     * 将 {@link ResponseBody}返回对象转换为具体java对象实例
     *
     * @param responseBody 返回
     * @param type 传递过来的参数类型
     * @param <T>  指定java类型
     */
    public <T> T convert(final ResponseBody responseBody,final Type type);

}
