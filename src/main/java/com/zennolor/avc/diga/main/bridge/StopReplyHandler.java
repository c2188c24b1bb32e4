/*
 * Stop result callback from PlaybackController: it turns the result and reason it receives into a
 * three-key map of _outputFunc, result and reason, and sends that map through the CommandHandler's
 * callback.
 */
package com.zennolor.avc.diga.main.bridge;

import java.util.HashMap;

import com.zennolor.avc.diga.main.dlna.PlaybackController;

class StopReplyHandler implements PlaybackController.Callback
{
    final CommandHandler owner;

    StopReplyHandler (CommandHandler owner) {
        this.owner = owner;
    }

    /**
     * Expects param as result, reason, then the request's JsonParams; any other order or type
     * fails the cast.
     */
    public void onResult (Object... param) {
        String result = (String)param[0];
        String reason = (String)param[1];
        JsonParams options = (JsonParams)param[2];

        HashMap<String, Object> response = new HashMap<String, Object>();
        // Echoes the request's _outputFunc into the reply; the value is null if the request had
        // none.
        response.put("_outputFunc", options.getValue("_outputFunc"));
        response.put("result", result);
        response.put("reason", reason);

        // The map goes out with a null first argument; result and reason are passed on unchanged,
        // even when null.
        owner.callback.reply(null, response);
    }
}
