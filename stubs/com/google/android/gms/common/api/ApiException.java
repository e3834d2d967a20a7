// Stand-in for Google Play services' API error (the Play services app is not rebuilt): a status
// code and no message, so callers fall back to their own text.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
