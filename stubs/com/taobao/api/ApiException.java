/*
 * Stand-in for com.taobao.api.ApiException, which no registry serves: a call to the open
 * platform's gateway that could not be made or read.
 */
package com.taobao.api;

public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
