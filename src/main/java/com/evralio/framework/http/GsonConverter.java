/*
 * Reads the whole response body as a string and has Gson build an object of the given Type from
 * it. An IOException while reading is rethrown as ConvertException.
 */
package com.evralio.framework.http;

import com.google.gson.Gson;
import com.evralio.framework.http.exception.ConvertException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * json转换器，采用google的Gson
 */
public class GsonConverter implements Converter {
    private Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public <T> T convert(ResponseBody responseBody, Type responseType) {
        try {
            String json = responseBody.string();
            return gson.fromJson(json, responseType);
        } catch (IOException e) {
            throw new ConvertException(e);
        }
    }
}
