/*
 * Draws a debug overlay of DMP buffering statistics from a DmpDebugInfo snapshot as six text rows
 * over a translucent white box. On each draw the total and player read counters are compared with
 * their previous values, and the time of the last change is stamped, so rows 1 and 5 show how many
 * whole seconds each counter has stalled. The ring buffer count, ring buffer size and HLS file
 * count rows also show percentage usage. The Remain row is the player read position plus an
 * offset, minus the played position.
 */
package com.zennolor.avc.diga.main.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.avc.diga.main.dlna.dmp.DmpDebugInfo;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.Date;

public class PerformanceMonitorView extends View {

    private int lastPlayerReadSize = 0;
    private int lastTotalReadSize = 0;
    /**
     * Stays null until the counter first differs from its stored value, and the wait shown stays 0
     * until then.
     */
    private Date playerReadChangedAt = null;
    private Date totalReadChangedAt = null;
    private int readPositionOffset = 0;
    private int playedPosition = 0;

    private DmpDebugInfo dmpInfo = null;


    public PerformanceMonitorView(Context context) {
        super(context);
    }

    public PerformanceMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerformanceMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until dmpInfo is set.
        if (dmpInfo == null)
            return;

        // Row height is 40 times the system scaledDensity, divided by this view's density and
        // rounded. Example: 3.0 and 3.0 give 120 and a height of 40; a font scale raising
        // scaledDensity to 3.3 gives 132 and 44.
        float ratio = Resources.getSystem().getDisplayMetrics().scaledDensity;
        int graphSize = (int)(40 * ratio);
        ratio = getResources().getDisplayMetrics().density;
        int txtHeight = (int)(graphSize / ratio + 0.5f);

        Date now = new Date();
        if (lastTotalReadSize != dmpInfo.mTotalReadSize) {
            totalReadChangedAt = now;
            lastTotalReadSize = dmpInfo.mTotalReadSize;
        }

        if (lastPlayerReadSize != dmpInfo.mPlayerTotalReadSize) {
            playerReadChangedAt = now;
            lastPlayerReadSize = dmpInfo.mPlayerTotalReadSize;
        }

        long elapsedSec1 = 0;
        if (totalReadChangedAt != null) {
            // Integer division gives whole seconds; for example, 2500 ms since the last change
            // shows as 2 sec.
            elapsedSec1 = (now.getTime() - totalReadChangedAt.getTime()) / 1000;
        }

        int ringBufferNumUsage = 0;
        if (dmpInfo.mMaxRingBufferNum != 0) {
            // Truncated integer percentage, and a maximum of 0 leaves usage at 0 instead of
            // dividing by zero. Example: 37 of 64 gives 3700 / 64 = 57.
            ringBufferNumUsage = dmpInfo.mCurRingBufferNum*100 / dmpInfo.mMaxRingBufferNum;
        }

        int ringBufferSizeUsage = 0;
        if (dmpInfo.mMaxRingBufferSize != 0) {
            ringBufferSizeUsage = dmpInfo.mCurRingBufferSize * 100 / dmpInfo.mMaxRingBufferSize;
        }

        int hlsFileNumUsage = 0;
        if (dmpInfo.mMaxHlsFileNum != 0) {
            hlsFileNumUsage = dmpInfo.mCurHlsFileNum * 100 / dmpInfo.mMaxHlsFileNum;
        }

        long elapsedSec2 = 0;
        if (playerReadChangedAt != null) {
            elapsedSec2 = (now.getTime() - playerReadChangedAt.getTime()) / 1000;
        }

        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(Color.argb(224, 255, 255, 255));
        // A fixed 1200 px wide box, seven rows tall, behind six text baselines.
        canvas.drawRect(0, 0, 1200, txtHeight * 7, p);

        // The text size is a fixed 40 px, while row spacing follows the display metrics computed
        // above.
        p.setTextSize(40);
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);

        String playerPos = Utils.formatDuration(dmpInfo.mPlayerReadPosition + readPositionOffset);
        String currentPos = Utils.formatDuration(playedPosition);
        // Shown in ms per its label; for example, a read position of 90000, an offset of 0 and a
        // played position of 85000 give 5000, and the value goes negative if playback passes the
        // read point.
        int bufferingTime = (dmpInfo.mPlayerReadPosition + readPositionOffset) - playedPosition;

        canvas.drawText(String.format("TotalReadSize: %d [byte] (%d sec wait)", dmpInfo.mTotalReadSize, elapsedSec1),
                0, txtHeight, p);
        canvas.drawText(String.format("RingBufferNum: %03d/%03d  (%d %% used)", dmpInfo.mCurRingBufferNum, dmpInfo.mMaxRingBufferNum, ringBufferNumUsage),
                0, txtHeight * 2, p);
        canvas.drawText(String.format("RingBufferSize: %08d/%08d (%d %% used)", dmpInfo.mCurRingBufferSize, dmpInfo.mMaxRingBufferSize, ringBufferSizeUsage),
                0, txtHeight * 3, p);
        canvas.drawText(String.format("HLSFileNum: %02d/%02d (%d %% used)", dmpInfo.mCurHlsFileNum, dmpInfo.mMaxHlsFileNum, hlsFileNumUsage),
                0, txtHeight * 4, p);
        canvas.drawText(String.format("PlayerTotalReadSize: %d [byte] (%d sec wait)", dmpInfo.mPlayerTotalReadSize, elapsedSec2),
                0, txtHeight * 5, p);
        canvas.drawText(String.format("Player Read: %s Played: %s Remain : %d [msec]", playerPos, currentPos, bufferingTime),
                0, txtHeight * 6, p);
    }
}
