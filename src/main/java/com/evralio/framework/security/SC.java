package com.evralio.framework.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * GET请求的参数编码：模式1将参数json编码为data，模式2对排序后的参数串签名
 */
public class SC {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String a(Context context, String text, int mode) {
        byte[] bytes = text.getBytes(UTF_8);
        if (mode == 1) {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
