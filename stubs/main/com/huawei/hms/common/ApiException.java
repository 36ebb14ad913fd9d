/*
 * Plain stand-in for the HMS push library's failure type (com.huawei.hms.common.ApiException);
 * the real push service is not served. It carries a status code; the codes thrown by the
 * stand-in aaid.HmsInstanceId are listed there.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
