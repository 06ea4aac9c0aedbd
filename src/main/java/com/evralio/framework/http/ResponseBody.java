/*
 * Server response whose whole content is read as one string.
 */
package com.evralio.framework.http;

import java.io.IOException;

/**
 * 服务器响应返回
 */
public interface ResponseBody {

    String string() throws IOException;
}
