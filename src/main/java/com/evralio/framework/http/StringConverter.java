package com.evralio.framework.http;

import com.evralio.framework.http.exception.ConvertException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 当数据类型是String，返回响应文本
 */
public class StringConverter implements Converter {

    @Override
    public <T> T convert(ResponseBody responseBody, Type type) {
        try {
            return (T) responseBody.string();
        } catch (IOException e) {
            throw new ConvertException(e);
        }
    }
}
