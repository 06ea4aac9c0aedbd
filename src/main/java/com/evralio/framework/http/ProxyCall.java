/*
 * Runs one request described by a RequestBuilder, synchronously through execute or asynchronously
 * through enqueue. Each run calls prepare to copy the builder's URL and parameters and checks for
 * an active network. encryptParams then shapes the parameters: for GET they are sent as a map that
 * is either replaced by a data value or extended with a signature, and otherwise they are appended
 * to the URL. The body goes through parseResponse, which subclasses override to read paging state.
 */
package com.evralio.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.evralio.framework.app.AppContext;
import com.evralio.framework.http.client.CallbackAdapter;
import com.evralio.framework.http.exception.ConvertException;
import com.evralio.framework.security.SC;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 数据请求代理
 */
public class ProxyCall<T> implements Call<T> {
    /**
     * These mirror RequestBuilder.ENCRYPT_TYPE_SECRET and ENCRYPT_TYPE_DATA. The plain type, 0,
     * matches neither branch in encryptParams.
     */
    private static final int ENCRYPT_TYPE_SECRET = 2; /* 签名密匙 */
    private static final int ENCRYPT_TYPE_DATA = 1; /* data请求*/

    /**
     * Must be set through setBuilder before execute or enqueue, because prepare reads every
     * setting from it.
     */
    protected RequestBuilder builder;
    protected int requestType;
    protected int encryptType;
    protected String url;
    /**
     * Working copy for the current run. prepare refills it from the builder, and encryptParams
     * rewrites it in place.
     */
    protected Map<String, String> params = new ArrayMap<>();
    /**
     * Every parameter of the last run, including plaintext values that were replaced by data. It
     * is cleared at the start of each encryptParams.
     */
    protected Map<String, String> signedParams = new ArrayMap<>();

    protected Gson gson;

    /**
     * The single client from HttpClientHolder, shared by all calls.
     */
    protected HttpClient2 client = HttpClientHolder.getClient();
    protected Converter converter;
    protected Type responseType;

    @Override
    public Call<T> setBuilder(RequestBuilder builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public T execute() throws IOException, ConvertException {
        prepare();
        if (!isNetworkAvailable()) {
            throw new IOException("do not have active network");
        }
        encryptParams();
        ResponseBody body = null;
        // For GET the client receives the parameter map. For any other type, encryptParams has
        // already appended the parameters to url, so only the URL is passed.
        if (requestType == RequestBuilder.REQUEST_TYPE_GET) {
            body = client.getWithParams(url, params);
        } else {
            body = client.get(url);
        }
        // Every parsing failure, including the null check below, is rethrown as a ConvertException
        // that wraps the cause. IOExceptions from the client above are not wrapped.
        try {
            T t = parseResponse(body);
            if (t == null) {
                throw new ConvertException("response is null");
            }
            return t;
        } catch (Exception e) {
            throw new ConvertException(e);
        }
    }

    protected T parseResponse(ResponseBody responseBody) {
        // converter and responseType are filled by prepare, so this relies on prepare having run
        // first.
        return (T) converter.convert(responseBody, responseType);
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        // A null callback makes this a no-op: nothing is prepared or sent.
        if (callback != null) {
            prepare();
            if (!isNetworkAvailable()) {
                // Reported at once on the calling thread, unlike the results below, which are
                // posted to the main thread.
                callback.onFailure(ProxyCall.this, new IOException("do not have active network"));
            } else {
                encryptParams();
                CallbackAdapter clientCallback = createCallback(callback);
                if (requestType == RequestBuilder.REQUEST_TYPE_GET) {
                    client.enqueueWithParams(url, params, clientCallback);
                } else {
                    client.enqueue(url, clientCallback);
                }
            }
        }
    }

    private CallbackAdapter createCallback(final Callback<T> callback) {
        return new CallbackAdapter() {
            @Override
            public void onResponse(ResponseBody responseBody) {
                // The body is parsed on the Rx io scheduler so conversion stays off the main
                // thread. observeOn then moves delivery to the main thread.
                Observable.just(responseBody)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<ResponseBody, T>() {
                            @Override
                            public T call(ResponseBody body) {
                                try {
                                    return parseResponse(body);
                                } catch (Exception e) {
                                    // ConvertException is unchecked, so propagate rethrows it
                                    // unchanged and the error action below receives it.
                                    throw Exceptions.propagate(new ConvertException(e));
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<T>() {
                            @Override
                            public void call(T t) {
                                // A converter can return null, as Gson does for an empty body.
                                // That case is turned into a failure rather than a success with
                                // null.
                                if (t == null) {
                                    callback.onFailure(ProxyCall.this, new ConvertException("response is null"));
                                } else {
                                    callback.onSuccess(ProxyCall.this, t);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            public void handleError(Throwable throwable) {
                                // Posts the error to the main thread and passes it unchanged to
                                // the callback's onFailure.
                                Observable.just(throwable)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                reportError(throwable);
                                            }

                                            public void reportError(Throwable throwable) {
                                                callback.onFailure(ProxyCall.this, throwable);
                                            }
                                        });
                            }
                        });
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Client-level failures are posted to the main thread too, so success and failure
                // from the client arrive on the same thread.
                Observable.just(throwable)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                reportError(throwable);
                            }

                            public void reportError(Throwable throwable) {
                                callback.onFailure(ProxyCall.this, throwable);
                            }
                        });
            }
        };
    }

    public Map<String, String> getSignedParams() {
        // Returns the live map, not a copy, so its contents change when the next run calls
        // encryptParams.
        return signedParams;
    }

    protected void encryptParams() {
        // Extra parameters such as a page number are added first, so they are included in the data
        // value or the signature.
        addExtraParams(params);
        signedParams.clear();
        if (requestType == RequestBuilder.REQUEST_TYPE_GET) {
            // get请求，默认加密
            if (encryptType == ENCRYPT_TYPE_DATA) {
                String paramsJson = "";
                // With no parameters, data is sent as an empty string and nothing goes through
                // SC.a.
                if (!params.isEmpty()) {
                    // 获取请求json字符串进行加密
                    signedParams.putAll(params);
                    // For example, {id=5} becomes the JSON {"id":"5"}. Its SC.a result replaces
                    // all parameters as data, and signedParams still keeps id=5.
                    paramsJson = getGson().toJson(params);
                    paramsJson = SC.a(AppContext.getInstance(), paramsJson, 1);
                    params.clear();
                }
                params.put("data", paramsJson);
                // vercode and channel are added after the JSON is built, so they are sent next to
                // data rather than inside it.
                addChannelParams();
                signedParams.putAll(params);
            } else if (encryptType == ENCRYPT_TYPE_SECRET) {
                // Channel parameters go in before sorting so that they are part of the signed
                // string.
                addChannelParams();
                Set<String> keys = params.keySet();
                List<String> list = new ArrayList<>(keys);
                // Sorting makes the string independent of map order. For example, {b=2, a=1,
                // channel=x, vercode=3} yields "a=1+b=2+channel=x+vercode=3+", with a trailing '+'
                // and values not URL-encoded.
                Collections.sort(list);
                StringBuilder stringBuilderParams = new StringBuilder();
                for (String key : list) {
                    stringBuilderParams.append(key).append('=').append(params.get(key)).append('+');
                }
                String sign = SC.a(AppContext.getInstance(), stringBuilderParams.toString(), 2);
                // The result is added as data next to the original parameters; an existing data
                // parameter is overwritten.
                params.put("data", sign);
                signedParams.putAll(params);
            }
        } else {
            // 不需要加密，直接添加到url
            addChannelParams();
            // signedParams is filled before appendUrlParams, which rewrites url and puts the same
            // two channel keys again.
            signedParams.putAll(params);
            appendUrlParams();
        }
    }

    /**
     * Builder settings are copied on the first request. url and params are refilled from the
     * builder each time, so the previous run's appended or encrypted form does not carry over.
     */
    private void prepare() {
        // url is null only before the first prepare, so it marks the first run.
        if (url == null) {
            requestType = builder.getRequestType();
            encryptType = builder.getEncryptType();
            converter = builder.getConverter();
            responseType = builder.getResponseType();
        }
        url = builder.getUrl();
        params.clear();
        // Copying rather than sharing the builder's map keeps the clear() in encryptParams from
        // emptying the builder's parameters.
        params.putAll(builder.getParams());
    }

    protected void addChannelParams() {
        // versionCode is a static int that stays 0 unless something assigns it.
        params.put("vercode", "" + AppContext.versionCode);
        params.put("channel", AppContext.getChannel());
    }

    /**
     * Hook for subclasses; the paged calls put their page number here.
     */
    protected void addExtraParams(Map<String, String> params) {

    }

    protected void appendUrlParams() {
        // addChannelParams guarantees at least vercode and channel, so the loop never leaves a
        // bare '?' or '&' at the end.
        addChannelParams();
        // For example, "/list" becomes "/list?k=v" and "/list?x=1" becomes "/list?x=1&k=v". Values
        // are URL-encoded, so "a b&c" is sent as "a%20b%26c".
        int queryPosition = url.lastIndexOf("?");
        StringBuilder builder = new StringBuilder(url);
        if (queryPosition < 0) {
            // URL中不含'?'时，以'?'开始拼接参数
            builder.append('?');
        } else {
            builder.append('&');
        }
        int paramSize = params.size();
        int current = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only values are encoded; keys are appended as they are.
            builder.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
            // Counting entries against paramSize skips the separator after the last entry.
            if (++current != paramSize) {
                builder.append('&');
            }
        }
        url = builder.toString();
    }

    protected Gson getGson() {
        // Created on first use and reused by this call afterwards.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    private boolean isNetworkAvailable() {
        // Needs AppContext.instance, which is set in attachBaseContext. The check only asks
        // whether an active network exists, not whether the server is reachable.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null;
    }
}
