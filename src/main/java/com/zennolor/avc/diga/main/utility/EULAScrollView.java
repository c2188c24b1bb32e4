/*
 * A ScrollView that tells a registered listener whenever a scroll leaves its bottom edge at or
 * past the end of its first child. onScrollChanged runs this check after the normal scroll
 * handling and does nothing when there is no listener or no child. The callback can fire again on
 * every later scroll change while the view stays at the bottom.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EULAScrollView extends ScrollView {
    ScrollToBottomListener scrollListener;

    public EULAScrollView(Context context) {
        super(context);
    }

    public EULAScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EULAScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener == null) {
            return;
        }

        View view = getChildAt(0);
        if (view == null) {
            return;
        }

        // Example: a 400 px tall view over a 1000 px child reaches the bottom at scroll offset
        // 600, since 600 + 400 >= 1000.
        if (t + getHeight() >= view.getHeight()) {
            scrollListener.onScrolledToBottom(this);
        }
    }

    public void setScrollToBottomListener(ScrollToBottomListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollToBottomListener {
        public void onScrolledToBottom(EULAScrollView scroller);
    }
}
