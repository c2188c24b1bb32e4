/*
 * Fragment for the P2P check start screen. onCreateView reads the NOLOGIN argument and fixes the
 * screen orientation. onViewCreated wires the continue, skip and back views according to that
 * flag. Click listeners built with this fragment give the buttons their handlers. onPrimaryClick
 * calls notifyCancel and onSecondaryClick calls notifyStart on the parent fragment class.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * 接続確認フラグメント
 */
public class P2pCheckTopFragment extends PlayerControlFragment {

    private TextView continueButton;

    private TextView skipButton;

    private ImageView startImage;
    private ImageView backImage;
    private boolean noLogin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the fragment has no arguments, noLogin stays false.
        if (getArguments() != null) {
            noLogin = getArguments().getBoolean("NOLOGIN");
        } else {
            noLogin = false;
        }
        // Tablets follow the user's rotation, and other devices are held in portrait.
        if (((MOJApplication) getActivity().getApplication()).isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View view = inflater.inflate(R.layout.fragment_p2pcheck_top, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startImage = (ImageView) view.findViewById(R.id.p2pcheck_start_img);
        // The start image drawable is set in code and replaces whatever the layout supplies.
        startImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.img_p2p_check_mhc));
        continueButton = (TextView) view.findViewById(R.id.p2pcheck_continue_button);
        continueButton.setOnClickListener(new PrimaryClickListener(this));
        skipButton = (TextView) view.findViewById(R.id.p2pcheck_skip_button);
        skipButton.setOnClickListener(new SecondaryClickListener(this));
        backImage = (ImageView) view.findViewById(R.id.p2pcheck_back_img);
        // With NOLOGIN the back image is hidden and the skip button stays. Otherwise the back
        // image becomes a menu button and skip is hidden, so only one of the two is shown.
        if (noLogin) {
            backImage.setVisibility(View.GONE);
        } else {
            backImage.setOnClickListener(new PrimaryMenuClickListener(this));
            backImage.setImageResource(R.drawable.btn_menu);
            skipButton.setVisibility(View.GONE);
        }
    }

    final void onPrimaryClick() {
        notifyCancel();
    }

    final void onSecondaryClick() {
        notifyStart();
    }

}
