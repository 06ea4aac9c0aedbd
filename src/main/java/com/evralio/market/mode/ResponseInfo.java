/*
 * Holds a numeric result code and a message string, with no logic.
 */
package com.evralio.market.mode;

public class ResponseInfo {
    public int code;
    public String message;
}
