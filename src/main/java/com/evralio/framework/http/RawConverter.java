/*
 * Returns the response body itself, unconverted, cast to the requested type; the Type argument is
 * ignored.
 */
package com.evralio.framework.http;

import java.lang.reflect.Type;

/**
 * 当数据类型是ResponseBody，不进行转换
 */
public class RawConverter implements Converter {

    @Override
    public <T> T convert(ResponseBody responseBody, Type type) {
        return (T) convertRaw(responseBody, type);
    }

    public ResponseBody convertRaw(ResponseBody responseBody, Type type) {
        return responseBody;
    }
}
