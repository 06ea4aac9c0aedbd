package com.evralio.framework.http.client;

import com.evralio.framework.http.HttpClient2;
import com.evralio.framework.http.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于HttpURLConnection的客户端。get的url已带编码好的参数，getWithParams的参数值在发送前进行URL编码，异步请求在后台线程执行
 */
public class HttpClientImpl implements HttpClient2 {
    private static final int TIMEOUT = 20000;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public ResponseBody get(String url) throws IOException {
        return execute(url);
    }

    @Override
    public ResponseBody getWithParams(String url, Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return execute(builder.toString());
    }

    @Override
    public void enqueue(String url, CallbackAdapter callback) {
        enqueueWithParams(url, null, callback);
    }

    @Override
    public void enqueueWithParams(final String url, final Map<String, String> params, final CallbackAdapter callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBody body;
                try {
                    body = params == null ? get(url) : getWithParams(url, params);
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(body);
            }
        });
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * 读取完整的响应文本；非2xx的响应作为IO异常
     */
    private ResponseBody execute(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            final String text = out.toString("UTF-8");
            return new ResponseBody() {
                @Override
                public String string() {
                    return text;
                }
            };
        } finally {
            connection.disconnect();
        }
    }
}
