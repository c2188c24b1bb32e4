package com.zennolor.avc.diga.main.activity;

import android.view.View;
import android.widget.Toast;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * Toggles the playback method between METHOD1 and METHOD2 on long click.
 */
class PlaybackMethodLongClickListener implements View.OnLongClickListener {

    final DeviceDetailFragment detailFragment;

    PlaybackMethodLongClickListener(DeviceDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        // Compares the value from getPlaybackMethod but writes through setPlaybackMethod. METHOD2
        // switches to METHOD1, and any other value, including an unknown one, switches to METHOD2.
        if (((MOJApplication) detailFragment.activity.getApplication()).getPlaybackMethod().
                equals(((MOJApplication) detailFragment.activity.getApplication()).METHOD2)) {
            ((MOJApplication) detailFragment.activity.getApplication()).setPlaybackMethod(((MOJApplication) detailFragment.activity.getApplication()).METHOD1);
            Toast.makeText(detailFragment.activity, R.string.set_playback_method_1, Toast.LENGTH_LONG).show();
        } else {
            ((MOJApplication) detailFragment.activity.getApplication()).setPlaybackMethod(((MOJApplication) detailFragment.activity.getApplication()).METHOD2);
            Toast.makeText(detailFragment.activity, R.string.set_playback_method_2, Toast.LENGTH_LONG).show();
        }
        // Consumes the long press, so no normal click follows.
        return true;
    }
}
