/*
 * Prepares playback while holding the fragment's pause lock, and only if mState is 2 and the
 * connection count still matches. It builds the content ID and chapter URL from the host and the
 * selected device, loads the chapter times, and works out a start position from the resume point.
 * It then signals uiHandler with message 1. A changed count asks for a restart, and any exception
 * sends the failure message.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.ThumbnailUrls;

class PlaybackStartTask implements Runnable {
  final MediaPlayerFragment controller;

  PlaybackStartTask(MediaPlayerFragment controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    synchronized (MediaPlayerFragment.sPauseLock) {
      try {
          if (controller.mState == 2) {
              if (controller.startedConnectCount == controller.connectCount) {
            	String host =
                    ((MOJBrowserActivity) controller.activity).getHostAddress();
                String commandId = null;
                // connectStatus 1 selects the native audio name and marks a pending refresh; 3
                // selects the subtitle; any other value leaves commandId null.
                switch (controller.connectStatus) {
                  case 1:
                    controller.pendingRefresh = true;
                    commandId = controller.nativeAudioName;
                    break;
                  case 3:
                    commandId = controller.selectedSubtitle;
                    break;
                }

                ((MOJBrowserActivity) controller.activity).sendLocaleToServer();

                DeviceEntry deviceEntry =
                          ((MOJApplication)controller.getActivity()
                          .getApplication())
                          .getSelectedDevice();

                controller.contentId = ThumbnailUrls.thumbnailUrl(host, deviceEntry, controller.contentParams, commandId);
                String timeStr = controller.contentParams.resumePoint;
                if (timeStr != null) {
                   // A negative stored time means the time is fetched from the server. A
                   // non-numeric value throws, and the catch below shows the failure message
                   // instead of sending message 1.
                   int time = Integer.valueOf(timeStr);
                   if (time < 0) {
                      timeStr = ((MOJBrowserActivity)controller.activity).getResumePoint(
                            controller.contentId);
                   }
                }
                String chapterUrl = ThumbnailUrls.chapterUrl(host, deviceEntry, controller.contentParams);
                controller.chapterList = ((MOJApplication)controller.getActivity()
                                                 .getApplication())
                                                 .getDlnaManager()
                                                 .getDmpChapterTimes(chapterUrl);
                // A missing resume point, whether stored or fetched, starts playback at 0.
                if (timeStr == null) {
                   timeStr = "0";
                }
                controller.startPosition = Integer.parseInt(timeStr);
                // Example: with duration 3600, a resume point of 3600 or 4000 gives 0, while 3599
                // is kept. With duration 0, any start of 0 or more becomes 0.
                if (controller.startPosition >= controller.duration) {
                   // must set this to 0 if it equals or exceeds the duration
                   controller.startPosition = 0;
                }
                // hasProgress is set only on this success path, just before uiHandler is
                // signalled.
                controller.hasProgress = true;

                controller.uiHandler.sendEmptyMessage(1);
              } else {
                  controller.requestRestart();
              }
          }
      } catch (Exception e) {
        // Any exception ends the run with the failure message, as a player error does. The lock is
        // released when the synchronized block exits.
        controller.errorOccurred = true;
        controller.errorHandler.obtainMessage(0, PlayerErrorListener.failureMessage(controller)).sendToTarget();
        return;
      }
    }
  }
  }
