/*
 * Lets the user pick one of two playback methods and one of three buffer sizes, and marks the
 * current choice with a check image. Each row click writes its value through a MOJApplication
 * setter and then redraws the check marks by reading the value back, so the application object
 * holds the selection and the fragment keeps no copy. The reset button opens a confirm dialog
 * aimed at this fragment, and onConfirm copies the application's defaults into the current values
 * before redrawing. onCreateView must run before any click or confirm, because it binds the check
 * views and builds the dialog.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.ConfirmDialogFragment;
import com.zennolor.avc.diga.wwmoj.R;

public class AdvancedSettingFragment extends
		Fragment implements View.OnClickListener,
		ConfirmDialogFragment.ConfirmListener {

	private ImageView backImage;
	private ImageView playModeOneCheck;
	private ImageView playModeTwoCheck;
	private ImageView largeBufferCheck;
	private ImageView mediumBufferCheck;
	private ImageView smallBufferCheck;
	private LinearLayout playModeOneLayout;
	private LinearLayout playModeTwoLayout;
	private LinearLayout largeBufferLayout;
	private LinearLayout mediumBufferLayout;
	private LinearLayout smallBufferLayout;
	private TextView advancedSettingButton;

	/**
	 * Built in onCreateView alongside the reset button, so it already exists when that button is
	 * clicked.
	 */
	private ConfirmDialogFragment settingDialog;

	@Override
	public void onClick(View v) {
		// The check ImageViews also register this listener, but no case matches their ids, so
		// tapping a check mark itself changes nothing; only the surrounding layouts select.
		switch (v.getId()) {
		case R.id.advanced_back_img:
			// The back arrow pops the fragment back stack and returns to the previous screen
			// without touching any setting.
			getFragmentManager().popBackStack();
			break;
		case R.id.play_mode_one_layout:
			((MOJApplication) getActivity().getApplication())
					.setPlaybackMethod("METHOD1");
			// Redraws from the value the application now reports rather than assuming METHOD1 was
			// stored.
			updatePlayModeCheckVisibility();

			break;
		case R.id.play_mode_two_layout:
			((MOJApplication) getActivity().getApplication())
					.setPlaybackMethod("METHOD2");
			updatePlayModeCheckVisibility();
			break;

		// バッファサイズ: 9=大, 6=中, 4=小
		case R.id.large_buffer_layout:
			((MOJApplication) getActivity().getApplication())
					.setBufferSec(9);

			updateBufferCheckVisibility();
			break;
		case R.id.medium_buffer_layout:
			((MOJApplication) getActivity().getApplication())
					.setBufferSec(6);

			updateBufferCheckVisibility();
			break;
		case R.id.small_buffer_layout:
			((MOJApplication) getActivity().getApplication())
					.setBufferSec(4);

			updateBufferCheckVisibility();
			break;

		case R.id.init_advanced_setting:
			// This fragment implements ConfirmListener, and making it the target gives the dialog
			// a fragment to report confirmation to.
			settingDialog.setTargetFragment(this, 0);
			settingDialog.show(getFragmentManager(), null);
			break;

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT >= 23) {
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_advanced_setting,
				container, false);

		backImage = (ImageView) view.findViewById(R.id.advanced_back_img);
		backImage.setOnClickListener(this);
		playModeOneCheck = (ImageView) view.findViewById(R.id.play_mode_one_check);
		playModeOneCheck.setOnClickListener(this);
		playModeTwoCheck = (ImageView) view.findViewById(R.id.play_mode_two_check);
		playModeTwoCheck.setOnClickListener(this);

		largeBufferCheck = (ImageView) view.findViewById(R.id.large_buffer_check);
		largeBufferCheck.setOnClickListener(this);
		mediumBufferCheck = (ImageView) view.findViewById(R.id.medium_buffer_check);
		mediumBufferCheck.setOnClickListener(this);
		smallBufferCheck = (ImageView) view.findViewById(R.id.small_buffer_check);
		smallBufferCheck.setOnClickListener(this);

		playModeOneLayout = (LinearLayout) view.findViewById(R.id.play_mode_one_layout);
		playModeOneLayout.setOnClickListener(this);
		playModeTwoLayout = (LinearLayout) view.findViewById(R.id.play_mode_two_layout);
		playModeTwoLayout.setOnClickListener(this);

		largeBufferLayout = (LinearLayout) view.findViewById(R.id.large_buffer_layout);
		largeBufferLayout.setOnClickListener(this);
		mediumBufferLayout = (LinearLayout) view.findViewById(R.id.medium_buffer_layout);
		mediumBufferLayout.setOnClickListener(this);
		smallBufferLayout = (LinearLayout) view.findViewById(R.id.small_buffer_layout);
		smallBufferLayout.setOnClickListener(this);

		advancedSettingButton = (TextView) view.findViewById(R.id.init_advanced_setting);
		advancedSettingButton.setOnClickListener(this);
		settingDialog = new ConfirmDialogFragment();

		// Tablets follow the user's rotation, while phones are locked to portrait while this
		// screen is built.
		if (((MOJApplication) getActivity().getApplication())
				.isTablet()) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Sets the initial check marks from the stored values before the view is returned, so the
		// screen never shows an empty selection.
		updatePlayModeCheckVisibility();
		updateBufferCheckVisibility();

		// The root view must be focusable and focused for BackKeyListener to receive key events.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new BackKeyListener( this ));

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void updatePlayModeCheckVisibility() {
		String token = ((MOJApplication) getActivity().getApplication())
				.getPlaybackMethod();
		// Any value other than METHOD1 checks the second row, so an unrecognised method still
		// shows one mark.
		if ( token.equals("METHOD1") ) {
			playModeOneCheck.setVisibility(View.VISIBLE);
			playModeTwoCheck.setVisibility(View.GONE);
		} else {
			playModeOneCheck.setVisibility(View.GONE);
			playModeTwoCheck.setVisibility(View.VISIBLE);
		}
	}

	private void updateBufferCheckVisibility() {
		int mode = ((MOJApplication) getActivity().getApplication())
				.getBufferSec();
		// Only 9 and 6 have their own checks; any other value, such as 4 or 12, falls through to
		// the small-buffer mark.
		if ( mode == 9 ) {
			largeBufferCheck.setVisibility(View.VISIBLE);
			mediumBufferCheck.setVisibility(View.GONE);
			smallBufferCheck.setVisibility(View.GONE);

		} else if ( mode == 6 ) {
			largeBufferCheck.setVisibility(View.GONE);
			mediumBufferCheck.setVisibility(View.VISIBLE);
			smallBufferCheck.setVisibility(View.GONE);

		} else {
			largeBufferCheck.setVisibility(View.GONE);
			mediumBufferCheck.setVisibility(View.GONE);
			smallBufferCheck.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onConfirm() {

		// Both defaults are read first and then written through the same setters the rows use, so
		// the two redraws below show the defaults.
		String token = ((MOJApplication) getActivity().getApplication())
				.getPlaybackMethodDefault();
		int code = ((MOJApplication) getActivity().getApplication())
				.getBufferSecDefault();
		((MOJApplication) getActivity().getApplication())
				.setPlaybackMethod(token);
		((MOJApplication) getActivity().getApplication()).setBufferSec(code);

		updatePlayModeCheckVisibility();
		updateBufferCheckVisibility();
	}
}
