/*
 * Bridges drag events from SwipeAndShareView to the browser page. Only onAction does work: it
 * turns a drop or cancel into a result map sent to the drag's callback function, while hide and
 * show events are ignored.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.HashMap;

import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.utility.SwipeAndShareView;

class SwipeEventListener implements SwipeAndShareView.SwipeEventListener {

    MOJBrowserActivity owner;

    SwipeEventListener(MOJBrowserActivity a) {
        owner = a;
    }

    @Override
    public void onHidden() {
    }

    /**
     * The outcome of a drag started by the page's startDrag goes to the drag's callbackFunction:
     * action 0 is a drop on an area (with its control type), 1 a drag given up.
     */
    @Override
    public void onAction(int action, int ctrlType, Object extraParam) {
        JsonParams params = (JsonParams) extraParam;
        CommandHandler.DragParams drag = owner.responseBuilder.parseDragParams(params);
        // extraParam must be the drag's JsonParams; when parseDragParams finds no drag in it, no
        // reply is sent.
        if (drag == null) {
            return;
        }
        HashMap<String, Object> result = owner.responseBuilder.buildCtrlResult(params, action, ctrlType);
        owner.reply(drag.callbackFunction, result);
    }

    @Override
    public void onShown() {
    }
}
