/*
 * Handles player error callbacks for MediaPlayerFragment. After the guard checks, a late error can
 * end as a normal close. Otherwise the error code is logged, and the player either resumes further
 * on, at most twice, or posts the failure message and stops. The fragment's errorOccurred,
 * restartCount, currentPosition and mState are read and changed here, so this listener shares that
 * state with the fragment.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Message;

import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.player.PlayerController;
import com.zennolor.avc.diga.wwmoj.R;

class PlayerErrorListener implements PlayerController.ErrorListener {
    final MediaPlayerFragment owner;

    PlayerErrorListener(MediaPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(PlayerController aPlayer, DmpPlaybackStatus aStatus) {
        int currentTime = aStatus.getCurrentTime();
        int totalTime = aStatus.getTotalTime();

        // Errors are ignored once playback has finished or while controls are locked.
        if (owner.errorOccurred)
            return;
        if (owner.controlsLocked)
            return;

        // After the ad, an error in the last skipAdSeconds counts as a normal end when a callback
        // exists. So does an error on a clip no longer than that.
        if (owner.playSucceeded && (owner.duration != 0)) {
            // duration is in seconds and currentPosition is in milliseconds. For example, with a
            // duration of 600 and a resumeMarginSeconds of 10, a position of 595000 ms gives 595,
            // which is at least 590, so playback closes.
            if (((owner.duration <= owner.resumeMarginSeconds) || (owner.currentPosition / 1000 >= owner.duration - owner.resumeMarginSeconds))) {
                if (owner.playerCallback != null) {
                    // Without a playerCallback, the error falls through to the logging and retry
                    // path below.
                    owner.stopRequested = true;
                    owner.playerCallback.onCloseRequested();
                    return;
                }
            }
        }

        if (!owner.stopped) {
            // The code has the form [C][current][total], each as 8 hex digits; for example, 300
            // and 4096 give [C][0000012c][00001000]. Negative times print as 32-bit two's
            // complement.
            String errorcode = "[C][" + String.format("%1$08x", currentTime) + "][" + String.format("%1$08x", totalTime) + "]";
            owner.errorLog.add(errorcode);
            // DlnaErrorLogTask runs through runOnUiThread and gets the same code that was just
            // added to errorLog.
            owner.activity.runOnUiThread(new DlnaErrorLogTask(this, errorcode));
        }

        // At most two errors are skipped by resuming further on. The first skip moves 1000 ms and
        // the second 2000 ms, or in the sentinel case to base + total + count × 1000.
        if ((owner.playSucceeded || (aStatus.getCurrentTime() == -2146959349)) && (owner.restartCount < 2)) {
            // The count goes up before the offset is computed, so the first retry adds 1000 and
            // the second adds 2000. A third error takes the failure branch. Before playSucceeded,
            // only the sentinel time value gets a retry. For example, 30000 ms after one earlier
            // retry becomes 32000.
            owner.restartCount++;

            if (aStatus.getCurrentTime() == -2146959349) {
                DebugLog.logInfo(MediaPlayerFragment.TAG, "DIT detected " + owner.player.getBasePosition() + " " + aStatus.getTotalTime() + " " + owner.restartCount * 1000);
                // For example, a base of 10000, a total of 5000 and a first retry give 16000.
                owner.currentPosition = owner.player.getBasePosition() + aStatus.getTotalTime() + owner.restartCount * 1000;
            } else {
                owner.currentPosition += owner.restartCount * 1000;
            }

            // In state 4 the resume waits for the next play; otherwise it happens now.
            if (owner.mState == 4) {
                owner.restartOnResume = true;
            } else {
                owner.requestRestart();
            }

        } else {
            // Any other error shows a failure message 2 s later and stops at the current position.
            // finishedFlag makes later errors be ignored.
            Message message = Message.obtain();
            message.obj = failureMessage(owner);
            // errorOccurred is set before the delayed post, so any error arriving during the 2 s
            // wait returns at the first guard.
            owner.errorOccurred = true;
            owner.errorHandler.sendMessageDelayed(message, 2000);
            owner.player.stopPlayback(owner.currentPosition);
        }
    }

    /** The failure message with its link to the support page, as HTML for the error dialog. */
    static String failureMessage(MediaPlayerFragment owner) {
        // Built as HTML: the resource text, a line break and a link whose label is another
        // resource string. Callers put the result in msg.obj for errorHandler.
        String errorMessage = owner.getResources().getString(R.string.error_message_mediaplay_failed) + "<BR> <a href=";
        errorMessage += " http://support.example/faq.html";
        errorMessage += ">";
        errorMessage += owner.getResources().getString(R.string.error_message_more_info);
        errorMessage += "</a>";
        return errorMessage;
    }
}
