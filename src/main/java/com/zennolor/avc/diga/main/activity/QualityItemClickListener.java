/*
 * Applies a quality choice from DeviceDetailFragment's lists to the device identified by
 * rendererUdn, saves it through MOJApplication, and redraws only the list that changed.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;

/**
 *  OnItemClickListener class
 */
class QualityItemClickListener implements AdapterView.OnItemClickListener {

    final DeviceDetailFragment owner;

    QualityItemClickListener(DeviceDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DeviceDetailFragment.QualityOption option = (DeviceDetailFragment.QualityOption) parent.getItemAtPosition(position);
        int type = option.getType();
        String value = option.getValue();

        // The device must exist in the application store, because the result is used without a
        // null check.
        DeviceEntry device = ((MOJApplication)owner.activity.getApplication())
                .findDevice(owner.rendererUdn);
        // Type 1 sets home quality, and any other type sets internet quality.
        if (type == 1) {
            // For example, an option of type 2 updates the internet quality and redraws
            // inetListView.
            device.setHomeQuality(value);
        } else {
            device.setInetQuality(value);
        }
        ((MOJApplication)owner.activity.getApplication()).saveDevice(device);
        // Refreshes only the list whose quality changed.
        if (type == 1) {
            owner.homeAdapter.notifyDataSetChanged();
            owner.homeListView.invalidateViews();
        } else {
            owner.inetAdapter.notifyDataSetChanged();
            owner.inetListView.invalidateViews();
        }
    }
}
