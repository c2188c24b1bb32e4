/*
 * Listens to a swipe animation that checks only the bottom target. At the start, it highlights the
 * bottom area in yellow when the bottom action is enabled and the icon is in that area or moving
 * down. At the end, it lays the icon out at iconX, iconY, hides the overlays and reports the
 * outcome.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.animation.Animation;

import com.zennolor.avc.diga.wwmoj.R;

class SwipeBottomAnimationListener implements Animation.AnimationListener {
    final SwipeAndShareView view;

    SwipeBottomAnimationListener(SwipeAndShareView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if ((view.bottomEnabled && view.inBottomArea) || (view.bottomEnabled && view.movingDown)) {
            view.bottomArea.setBackgroundResource(R.drawable.swipe_area_bottom_focus);
            view.bottomArea.setTextColor(0xFFFFFF00);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.iconLayout.layout(view.iconX, view.iconY, view.iconX + view.iconLayout.getMeasuredWidth(), view.iconY + view.iconLayout.getMeasuredHeight());

        view.hideAll();
        // Only a run still flagged as running reports: action 0 with ctrlTypeBottom when the
        // bottom target matched, and otherwise action 1 with 0x00. The flag is cleared in every
        // case.
        if (view.animationRunning && view.eventListener != null) {
            if ((view.bottomEnabled && view.inBottomArea) || (view.bottomEnabled && view.movingDown)) {
                view.eventListener.onAction(0, view.ctrlTypeBottom, view.extraParam);
            } else {
                view.eventListener.onAction(1, 0x00, view.extraParam);
            }
        }
        view.animationRunning = false;
    }
}
