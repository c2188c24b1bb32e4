/*
 * Readies the player screen when a message arrives, whatever the message holds. It acts only while
 * mState is 2, and if the connection count has changed it asks for a restart instead. It enables
 * the setting button, enables or grays out the overflow button, shows the start time on the seek
 * bars, and adds a new SurfaceView wired to surfaceCallback.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;

import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

class PlayerUiHandler extends Handler {
  final MediaPlayerFragment controller;

  PlayerUiHandler(MediaPlayerFragment controller) {
      this.controller = controller;
  }

  @Override
  public void handleMessage(Message message) {
    if (controller.mState != 2)
      return;

      if (controller.startedConnectCount != controller.connectCount) {
    	controller.requestRestart();

    	return;
    }

    controller.settingButton.setVisibility(View.VISIBLE);
    controller.settingButton.setColorFilter(null);
    controller.settingButton.setEnabled(true);

    if (controller.hasSwipeControls()) {
      controller.overflowButton.setVisibility(View.VISIBLE);
      controller.overflowButton.setColorFilter(null);
      controller.overflowButton.setEnabled(true);
    } else {
      controller.overflowButton.setVisibility(View.VISIBLE);
      // Without swipe controls, the overflow button stays visible but disabled and is tinted gray
      // with DST_IN.
      controller.overflowButton.setColorFilter(ContextCompat.getColor(controller.getActivity(), R.color.gray), PorterDuff.Mode.DST_IN);
      controller.overflowButton.setEnabled(false);
    }

    // startPosition is scaled by 1000 to the unit of currentPosition and the seek bars, so 30
    // becomes 30000. A zero duration leaves the time text and the bars untouched.
    if (controller.duration != 0) {
        controller.playTimeText.setText( Utils.formatDuration(controller.startPosition*1000));
		controller.playTimeText.setVisibility(View.VISIBLE);
		controller.secondarySeekBar.setProgress(controller.startPosition*1000);
		controller.currentPosition = controller.startPosition*1000;
		controller.seekBar.setProgress(controller.startPosition*1000);
		controller.seekBar.setThumb(ContextCompat.getDrawable(controller.getActivity(), R.drawable.nob_ply_d));
    }

      controller.surfaceView = new SurfaceView(controller.activity);
    // SurfaceViewのホルダーにコールバックを追加
      controller.surfaceView.getHolder().addCallback(controller.surfaceCallback);

      // The surface area stays invisible while the new view is added to it.
      controller.surfaceArea.setVisibility(View.INVISIBLE);
      controller.surfaceArea.addView(controller.surfaceView);
  }
}
