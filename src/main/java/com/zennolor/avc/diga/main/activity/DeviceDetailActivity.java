/*
 * Shows a detail fragment for the device whose id arrives in the EXTRA_DEVICE_ID intent extra,
 * then returns to DeviceRegistActivity once the fragment reports a renderer choice. deviceFragment
 * is the only shared state: it is set when the fragment is added and cleared when the fragment is
 * removed, and back presses route through it while it is set. initDtcp in onResume and releaseDtcp
 * in onPause bracket the time the screen is in the foreground.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.wwmoj.R;

public class DeviceDetailActivity extends BaseConnectActivity implements DeviceDetailFragment.RenderCallback {

    private static final String TAG = DeviceDetailActivity.class.getSimpleName();

    private String  deviceId = null;
    private DeviceDetailFragment deviceFragment = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, "onCreate");
        // No saved state is restored: a restored fragment would lack its device and callback, and
        // showDetailFragment adds the fragment anew.
        super.onCreate(null);
        deviceId = getIntent().getStringExtra("EXTRA_DEVICE_ID");
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devicedetail);
        showDetailFragment();
    }

    @Override
    public void onPause() {
        DebugLog.logInfo(TAG, "onPause");
        releaseDtcp();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initDtcp(null);
    }

    @Override
    public void onBackPressed() {
        // While the fragment is shown, back is passed to it rather than leaving the screen.
        if (deviceFragment != null) {
            deviceFragment.notifyRendererSelected();
        } else {
            goToDeviceRegist();
        }
    }

    public void showDetailFragment() {
        // Keeps a second fragment from being added into the same container.
        if (deviceFragment != null) {
            return;
        }

        DeviceDetailFragment fragment = new DeviceDetailFragment();
        fragment.setRendererUdn(deviceId);
        fragment.setRenderer(null);
        fragment.setCallback(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putBoolean("NOLOGIN", false);
        fragment.setArguments(arguments);
        ft.add(R.id.fragment_device_detail, fragment);
        ft.commit();

        // onRendererSelected may have hidden the container, so it is made visible again each time
        // a fragment is added.
        findViewById(R.id.fragment_device_detail).setVisibility(View.VISIBLE);
        deviceFragment = fragment;
    }

    public void goToDeviceRegist() {
        Intent intent = new Intent(this, DeviceRegistActivity.class);
        intent.putExtra("DEVICE_DETAIL", true);
        startActivity(intent);
        // finish removes this screen, so going back from the registration screen does not return
        // here.
        finish();
    }

    @Override
    public void onRendererSelected(final JsonParams data) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(deviceFragment);
        ft.commit();

        findViewById(R.id.fragment_device_detail).setVisibility(View.GONE);
        // Cleared so that showDetailFragment can add a fresh fragment and back takes the
        // goToDeviceRegist path.
        deviceFragment = null;
        goToDeviceRegist();
    }
}
