/*
 * Completion handler for one play-log upload: on success it drops the head reporter and, under the
 * queue lock, either triggers the next upload or marks the queue idle.
 */
package com.zennolor.avc.diga.main.player;

import com.zennolor.avc.diga.main.control.RequestManager;

import org.json.JSONObject;

class PlayLogCallback implements RequestManager.OnPlaylogResponseListener {
    final PlayLogHandler handler;

    PlayLogCallback(PlayLogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int status, JSONObject json) {
        // On any status other than 1 the head reporter stays queued and busy is cleared, so the
        // next processNext retries it.
        if (status != 1) {
            this.handler.queue.busy = false;
            return;
        }

        synchronized (this.handler.queue.lock) {
            // Entry was submitted successfully
            this.handler.queue.reporters.remove(0);

            // See if there's anything else we should submit
            if (this.handler.queue.reporters.size() != 0) {
                this.handler.queue.handler.sendEmptyMessage(0);
            } else {
                this.handler.queue.busy = false;
            }
        }
    }
}
