/*
 * Draws count dots in a row centred both ways, painting the dot at current in the text colour and
 * the rest gray. setCount and setCurrentPosition only store the value and invalidate, so the new
 * state appears on the next draw pass.
 */
package com.zennolor.avc.diga.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is dark.
 */
public class TopViewPagerIndicator extends View {
    /**
     * Neither value is checked: a count of 0 draws nothing, and a current outside 0..count-1
     * leaves every dot gray.
     */
    private int count = 0;
    private int current = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TopViewPagerIndicator(Context context) {
        super(context);
    }

    public TopViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are half the view's height across, with one dot's width between them.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Example: height 20 and width 100 with 3 dots give radius 5, step 20 and a first x of 30,
        // so the centres are at 30, 50 and 70.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == current ? R.color.default_text_color : R.color.gray));
            canvas.drawCircle(x + step * i, y, radius, paint);
        }
    }
}
