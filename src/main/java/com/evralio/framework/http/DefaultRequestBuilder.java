/*
 * Collects the URL, request and encryption type, parameters, converter and response type for one
 * request, and build() creates a Call bound to this builder. The Call reads these values back
 * through the getters, so the builder remains the source of its settings. The defaults are a GET
 * request with the data encryption type.
 */
package com.evralio.framework.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 默认设置
 */
public class DefaultRequestBuilder implements RequestBuilder {

    /**
     * One Gson shared by all builders and handed to every GsonConverter that getConverter creates.
     */
    private static Gson gson = new Gson();

    protected Class<?> callClass;
    protected String url;
    protected int requestType = REQUEST_TYPE_GET;
    protected int encryptType = ENCRYPT_TYPE_DATA;
    protected Converter converter;
    protected Type responseType;

    /**
     * Returned as is by getParams; ProxyCall copies it into its own map for each request.
     */
    protected Map<String, String> params = new ArrayMap<>();

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setRequestType(int type) {
        requestType = type;
        return this;
    }

    @Override
    public RequestBuilder setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    @Override
    public RequestBuilder addParam(String name, String value) {
        // Empty or null names and values are dropped, so a null optional argument adds nothing. A
        // repeated name overwrites the earlier value.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            params.put(name, value);
        }
        return this;
    }

    @Override
    public RequestBuilder addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @Override
    public RequestBuilder setConverter(Converter converter) {
        this.converter = converter;
        return this;
    }

    @Override
    public RequestBuilder setResponseType(Type responseType) {
        this.responseType = responseType;
        return this;
    }

    @Override
    public RequestBuilder setCallClass(Class<?> callClass) {
        this.callClass = callClass;
        return this;
    }

    @Override
    public Call<?> build() {
        // An interface falls back to ProxyCall. A concrete class needs an accessible no-argument
        // constructor; otherwise the exception is printed and ProxyCall is used too. callClass
        // must be set before build.
        if (!callClass.isInterface()) {
            try {
                return ((Call<?>) callClass.newInstance()).setBuilder(this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return new ProxyCall()
                .setBuilder(this);
    }

    @Override
    public int getEncryptType() {
        return encryptType;
    }

    @Override
    public int getRequestType() {
        return requestType;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Converter getConverter() {
        // Without an explicit converter, one is chosen from the response type: ResponseBody is
        // passed through, String uses StringConverter, and anything else is parsed by Gson. A new
        // instance is made on each call.
        if (converter == null) {
            if (ResponseBody.class.equals(responseType)) {
                return new RawConverter();
            } else if (String.class.equals(responseType)) {
                return new StringConverter();
            } else {
                return new GsonConverter(gson);
            }
        }
        return converter;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getResponseType() {
        return responseType;
    }
}
