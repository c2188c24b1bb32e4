/*
 * A SeekBar that adds nothing to the platform widget; only the XML inflation constructor is
 * declared, so it cannot be built from code with a context alone.
 */
package com.zennolor.avc.diga.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's seek bar (player_seekbar in fragment_mediaplayer_rec).
 */
public class ScrubSeekBar extends SeekBar {

    public ScrubSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
