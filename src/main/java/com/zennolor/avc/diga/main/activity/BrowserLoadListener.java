/*
 * Handles a device search result for the browser activity, and does nothing once the web view has
 * been released. State 1 connects directly with the ports taken from the device description. Any
 * other state opens the start page for the selected device, marks the EULA as accepted, restarts
 * the connection manager's search and then starts the device connection.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.SearchTask;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.utility.Utils;

class BrowserLoadListener implements SearchTask.Listener {

    MOJBrowserActivity owner;

    BrowserLoadListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onResult(SearchTask task, Integer state, String target, String location, String
            ip, DeviceDescription desc, Object requestInfo, Object tag) {
        // The other branch calls webView.loadUrl, so it is skipped after release.
        if ( owner.webViewReleased ) {
            return;
        }
        if ( (state == 1) ) {
            // desc is read only in this branch, so a state-1 result has to carry a description.
            String port = desc.getDrcPort();
            String dtcpServer = desc.getDtcpPortHome();

            owner.startConnect(owner.noLogin, ip, port, dtcpServer,
                    null);
        } else {
            DeviceEntry entry = ((MOJApplication) owner.getApplication()).getSelectedDevice();
            // For example, a base of "...?a=b" becomes "...?a=b&id=" followed by the SHA-1 hex of
            // the selected device's id.
            owner.startUrl = ((MOJApplication) owner.getApplication()).getStartUrlBase() + "&id="
                    + Utils.sha1Hex(entry.deviceInfo.getDeviceId());
            // The page is loaded before the EULA flag is set and the background search restarts,
            // and the device connection starts last.
            owner.webView.loadUrl(owner.startUrl);
            ((MOJApplication) owner.getApplication()).setEulaAccepted(true);
            ((MOJApplication) owner.getApplication()).getConnectionManager().restart();
            owner.startConnection(entry);
        }
    }
}
