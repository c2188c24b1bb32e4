/*
 * Listens to a swipe animation that checks the top target. At the start, it highlights the top
 * area in yellow when the top action is enabled and the icon is in that area or moving up. At the
 * end, it lays the icon out at iconX, iconY, hides the overlays and reports the outcome.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.animation.Animation;

import com.zennolor.avc.diga.wwmoj.R;

class SwipeTopAnimationListener implements Animation.AnimationListener {
    final SwipeAndShareView view;

    SwipeTopAnimationListener(SwipeAndShareView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if ((view.topEnabled && view.inTopArea) || (view.topEnabled && view.movingUp)) {
            view.topArea.setBackgroundResource(R.drawable.swipe_area_top_focus);
            view.topArea.setTextColor(0xFFFFFF00);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.iconLayout.layout(view.iconX, view.iconY, view.iconX + view.iconLayout.getMeasuredWidth(), view.iconY + view.iconLayout.getMeasuredHeight());

        view.hideAll();
        // The top target wins when both targets match; otherwise the bottom target is checked, and
        // when neither matches the listener gets action 1 with 0x00.
        if (view.animationRunning && view.eventListener != null) {
            if ((view.topEnabled && view.inTopArea) || (view.topEnabled && view.movingUp)) {
                view.eventListener.onAction(0, view.ctrlTypeTop, view.extraParam);
            } else if ((view.bottomEnabled && view.inBottomArea) || (view.bottomEnabled && view.movingDown)) {
                view.eventListener.onAction(0, view.ctrlTypeBottom, view.extraParam);
            } else {
                view.eventListener.onAction(1, 0x00, view.extraParam);
            }
        }
        view.animationRunning = false;
    }
}
