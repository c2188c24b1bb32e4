/*
 * Settings overlay that shows a stored user name and turns taps and the back key into calls on its
 * SettingsListener. The only screen it opens itself is AdvancedSettingFragment, added to a child
 * container with a back stack entry, so handleBack removes it before closing the overlay.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.wwmoj.R;

/**
 * The browser's settings overlay: the account in use, the playback settings (shown over this
 * screen and closed by the back key), the licence agreement, and logout.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	public static interface SettingsListener {

		public void onSettingClosed();

		public void onLogoutRequest();

		public void onDisconnectRequest();

		public void showEulaScreen();
	}

	/**
	 * Must be set before the view is shown, because every click and handleBack call it with no
	 * null check.
	 */
	private SettingsListener listener = null;

	private String userName = null;

	/**
	 * Read only in onCreateView, so it must be set before the view is built; a later call does not
	 * change the text on screen.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	/**
	 * The back key closes the playback settings if they are open, otherwise the overlay.
	 */
	public void handleBack() {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
		} else {
			listener.onSettingClosed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);

		TextView userNameView = (TextView) view.findViewById(R.id.setting_user_name);
		userNameView.setText(userName);

		view.findViewById(R.id.setting_back_img).setOnClickListener(this);
		view.findViewById(R.id.setting_advanced).setOnClickListener(this);
		view.findViewById(R.id.setting_eula).setOnClickListener(this);
		view.findViewById(R.id.setting_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_img:
			listener.onSettingClosed();
			break;
		case R.id.setting_advanced:
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.setting_child_container, new AdvancedSettingFragment());
			// This entry makes getBackStackEntryCount nonzero, which is how handleBack knows to
			// pop the advanced settings instead of closing the overlay.
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.setting_eula:
			listener.showEulaScreen();
			break;
		case R.id.setting_logout:
			listener.onLogoutRequest();
			break;
		}
	}
}
