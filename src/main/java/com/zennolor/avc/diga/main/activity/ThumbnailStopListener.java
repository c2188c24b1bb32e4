/*
 * Stop callback of the browser's connection manager that drains queued thumbnail requests. It
 * starts one recorder search per request and tracks each task in the owner's runningDeviceTasks
 * list.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.SearchTask;
import com.zennolor.avc.diga.main.bridge.ThumbnailUrls;
import com.zennolor.avc.diga.main.connection.ConnectionManager;
import com.zennolor.avc.diga.main.utility.Utils;

class ThumbnailStopListener implements ConnectionManager.StopCallback {

    MOJBrowserActivity owner;

    ThumbnailStopListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onStop() {
        // The background search has stopped, so each queued thumbnail request now looks for its
        // recorder. The cache file name is the one onThumbnailRequest looked up, and the request
        // is answered when ResultListener gets the search result.
        while (owner.pendingRequests.size() > 0) {
            // Taking from index 0 until the list is empty serves requests in the order they were
            // queued.
            MOJBrowserActivity.PendingRequest request = owner.pendingRequests.remove(0);
            DeviceEntry deviceEntry = ((MOJApplication) owner.getApplication()).findDevice(request.params.get("deviceId16"));
            String key = request.request.contentId + "-" + ThumbnailUrls.thumbnailKey(request.request);
            MOJBrowserActivity.CacheEntry cacheEntry = owner.new CacheEntry();
            // With contentId c1 and thumbnail key k, key is c1-k, and the file is the SHA-1 hex of
            // cacheKeyPrefix-c1-k followed by -c1-k.jpg.
            cacheEntry.fileName = Utils.sha1Hex(owner.cacheKeyPrefix + '-' + key) + "-" + key + ".jpg";
            cacheEntry.params = request.params;
            SearchTask searchTask = new SearchTask(owner.getApplicationContext(), deviceEntry.deviceInfo.getUuid(),
                    request.request, cacheEntry, owner.new ResultListener());
            // The task is added before execute, so it is already listed while it runs.
            owner.runningDeviceTasks.add(searchTask);
            searchTask.execute();
        }
    }
}
