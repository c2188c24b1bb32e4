/*
 * When the device-list request returns code 1, the response body is URL-decoded as UTF-8 into the
 * owner's pendingMessage; with any other code that field is left unchanged. Execution resumes in
 * every case.
 */
package com.zennolor.avc.diga.main.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.zennolor.avc.diga.main.control.RequestManager;

class UrlDecodeCallback implements RequestManager.OnDeviceListListener {

    P2PCheckExecFragment owner;

    UrlDecodeCallback(P2PCheckExecFragment a) {
        owner = a;
    }

    @Override
    public void onDeviceList(int resultCode, String resultString, String response, String
            responseBody) {
        if ( resultCode == 1 ) {
            try {
                // For example, "a%20b+c" decodes to "a b c", since the decoder turns "+" into a
                // space as well.
                owner.pendingMessage = URLDecoder.decode(responseBody, "UTF-8");
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            }
        }
        // Reached after a decode failure too, so pendingMessage then keeps its earlier value.
        owner.resumeExecution();
    }
}
