/*
 * Ends an animator-driven swipe: while the run is still flagged and a listener exists, it
 * highlights the top area in yellow whichever target matched. It then reports top, bottom or no
 * action in that order of priority. Finally, it hides the overlays and clears the running flag.
 */
package com.zennolor.avc.diga.main.utility;

import android.animation.Animator;

import com.zennolor.avc.diga.wwmoj.R;

class SwipeTopEndListener extends SwipeAndShareView.EmptyAnimatorListener {
    final SwipeAndShareView view;

    SwipeTopEndListener(SwipeAndShareView view) {
        view.super();
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.animationRunning && view.eventListener != null) {
            view.topArea.setBackgroundResource(R.drawable.swipe_area_top_focus);
            view.topArea.setTextColor(0xFFFFFF00);

            if ((view.topEnabled && view.inTopArea) || (view.topEnabled && view.movingUp)) {
                view.eventListener.onAction(0, view.ctrlTypeTop, view.extraParam);
            } else if ((view.bottomEnabled && view.inBottomArea) || (view.bottomEnabled && view.movingDown)) {
                view.eventListener.onAction(0, view.ctrlTypeBottom, view.extraParam);
            } else {
                view.eventListener.onAction(1, 0x00, view.extraParam);
            }
        }

        // Here hideAll runs after the report, while the two animation listeners hide the overlays
        // before reporting.
        view.hideAll();
        view.animationRunning = false;
    }
}
