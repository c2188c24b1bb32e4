/*
 * When the bottom-label animator starts, shows the bottom area if the bottom action is enabled,
 * and otherwise leaves it invisible while it keeps its layout space.
 */
package com.zennolor.avc.diga.main.utility;

import android.animation.Animator;
import android.view.View;

class SwipeBottomLabelListener extends SwipeAndShareView.EmptyAnimatorListener {
    final SwipeAndShareView view;

    SwipeBottomLabelListener(SwipeAndShareView view) {
        view.super();
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.bottomArea.setVisibility(view.bottomEnabled ? View.VISIBLE : View.INVISIBLE);
    }
}
