/*
 * Checked exception for web service connection failures, offering the four standard Exception
 * constructor forms: message, cause, both or neither.
 */
package com.evralio.market.ex;

public class WebServiceConnectionException extends Exception {
    public WebServiceConnectionException() {
        super();
    }

    public WebServiceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebServiceConnectionException(String message) {
        super(message);
    }

    public WebServiceConnectionException(Throwable cause) {
        super(cause);
    }
}
