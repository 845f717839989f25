package com.welvitro.virtservercli.client;

import lombok.Getter;

/**
 * A failed call: a non-2xx answer with its code and body, or a transport failure as the cause.
 */
@Getter
public class ApiException extends Exception {
    /**
     * Code stays 0 and responseBody stays null when the exception wraps a cause.
     */
    private int code;
    private String responseBody;

    public ApiException(int code, String responseBody) {
        // The message is only the status, for example "HTTP 409".
        super("HTTP " + code);
        this.code = code;
        this.responseBody = responseBody;
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
