/*
 * When the top-label animator starts, shows the top area if the top action is enabled, and
 * otherwise leaves it invisible while it keeps its layout space.
 */
package com.zennolor.avc.diga.main.utility;

import android.animation.Animator;
import android.view.View;

class SwipeTopLabelListener extends SwipeAndShareView.EmptyAnimatorListener {
    final SwipeAndShareView view;

    SwipeTopLabelListener(SwipeAndShareView view) {
        view.super();
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.topArea.setVisibility(view.topEnabled ? View.VISIBLE : View.INVISIBLE);
    }
}
