/*
 * Holds the status and body of one HTTP GET; they stay 0 and null until the native call fills
 * them.
 */
package com.zennolor.avc.diga.main.dlna.common;

/**
 * Filled by the native http_get: the HTTP status code and the response body.
 */
public class HttpGetResponse {
    private int mStatus = 0;
    private String mBodyData = null;

    public int getStatus() {
        return mStatus;
    }

    public String getBodyData() {
        return mBodyData;
    }
}
