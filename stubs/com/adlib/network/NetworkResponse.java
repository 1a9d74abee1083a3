// Stand-in for an outside HTTP library (com.adlib.network): the outcome of one ApiRequest.
package com.adlib.network;

public class NetworkResponse {
    private final int mStatusCode;
    private final String mBody;
    private final String mErrorMessage;
    private final boolean mError;

    /** A response that arrived (any status); error bodies are kept too. */
    NetworkResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
        mErrorMessage = isSuccess() ? null : "HTTP " + statusCode;
        mError = false;
    }

    /** A transport failure. */
    NetworkResponse(Exception e) {
        mStatusCode = 0;
        mBody = null;
        mErrorMessage = e.toString();
        mError = true;
    }

    /** Whether the request failed in transport (no response). */
    public boolean isError() {
        return mError;
    }

    /** Whether the status is 2xx. */
    public boolean isSuccess() {
        return mStatusCode >= 200 && mStatusCode < 300;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getBody() {
        return mBody;
    }
}
