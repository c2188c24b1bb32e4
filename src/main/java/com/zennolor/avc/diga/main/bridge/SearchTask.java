/*
 * Looks up a device for an address through the application's DlnaManager in the background and
 * reports on the UI thread through a Listener. doInBackground returns 1 with ip and deviceInfo
 * filled when a search result exists, and 4 when the address was cached recently, the task was
 * cancelled, or no result came back. onPostExecute forwards that code with a status string chosen
 * by cancellation.
 */
package com.zennolor.avc.diga.main.bridge;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;

public class SearchTask extends AsyncTask<Void, Void, Integer> {

    private DlnaManager			 session  = null;
    private boolean				 cancelled= false;

    private String 				 address  = null;
    private Object				 requestInfo = null;
    private Object				 tag      = null;
    private Listener 			 listener = null;
    private String				 ip		  = null;
    private DeviceDescription	 deviceInfo=null;

    public SearchTask(Context activity, String param, Object requestInfo, Object tag, Listener listener) {
        this.listener = listener;
        session = ((MOJApplication)activity).getDlnaManager();

        address = param;
        this.requestInfo = requestInfo;
        this.tag = tag;
    }

    protected Integer doInBackground(Void... info) {

        // When isUpnpCachedRecently reports true for the address, with 10 as its second argument,
        // the task ends with 4 and ip and deviceInfo stay null.
        boolean isFailed = session.isUpnpCachedRecently(address, 10);
        if (isFailed) {
            return 4;
        }

        if (cancelled) {
            return 4;
        }

        SearchDeviceResult result = session.getSearchResult(address);

        if (result != null) {
            ip = result.getIpAddress();
            deviceInfo = result.ddd;
        } else {
            return 4;
        }

        return 1;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void onPostExecute(Integer info) {
        super.onPostExecute(info);

        // A cancelled task reports "3000000002" even if doInBackground returned 1; otherwise the
        // target is "0000000000".
        String target = cancelled ? "3000000002" : "0000000000";
        // requestInfo and tag are passed through unchanged.
        listener.onResult(this, info, target, address, ip, deviceInfo, requestInfo, tag);
    }

    public interface Listener {
        void onResult(SearchTask task, Integer result, String target, String location, String ip, DeviceDescription params, Object requestInfo, Object tag);
    }
}
