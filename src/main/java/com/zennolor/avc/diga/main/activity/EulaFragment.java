/*
 * Shows the EULA layout for reading only: the agree and disagree buttons, the title and the
 * agreement area are hidden, and the return image, drawn as a menu button, asks the callback to
 * dismiss. When the EULA region is 1, the privacy-policy link lays a policy view over the
 * activity's fragment_eula frame, and its return text removes it again. dismissPrivacyPolicy gives
 * back a two-step behaviour: it first removes an open overlay, and only when none is open does it
 * call the callback. setCallback must be called before any dismiss, because eulaCallback is used
 * without a null check.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

public class EulaFragment extends Fragment implements View.OnClickListener {

	private TextView privacyPolicyButton = null;
	private FrameLayout eulaLayout;
	private View policyView;
	private EulaCallback eulaCallback = null;

	public void setCallback(EulaCallback callback) {
		this.eulaCallback = callback;
	}
	
	private void showPrivacyPolicy() {

		// The frame is found in the activity's views, not in this fragment's view, so the overlay
		// goes wherever the activity hosts fragment_eula.
		eulaLayout = (FrameLayout) getActivity().findViewById(R.id.fragment_eula);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent; it gets its layout params from addView below.
		policyView = inflater.inflate(R.layout.eula_privacypolicy, null);

		// Without this, taps on the overlay would reach the EULA controls underneath it.
		policyView.setOnTouchListener(new ConsumeTouchListener(this));
		eulaLayout.addView(policyView);

		// The search runs after addView, so it finds the return text inside the overlay that was
		// just added.
		TextView privacyReturnBack = (TextView) eulaLayout.findViewById(R.id.privacypolicy_return);
		privacyReturnBack.setOnClickListener(this);
	}
	
	public void dismissPrivacyPolicy() {
		// A non-null policyView means the overlay is showing, so a back action only closes the
		// overlay.
		if ( policyView != null ) {
			eulaLayout.removeView(policyView);
			policyView = null;			
		} else {
			eulaCallback.onEulaDismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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

		if (((MOJApplication) getActivity().getApplication())
				.isTablet()) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final View view = inflater.inflate(R.layout.activity_eula, container,
				false);

		TextView agreeView = (TextView) view.findViewById(R.id.eula_agree);

		TextView disagreeView = (TextView) view.findViewById(R.id.eula_disagree);

		TextView titleView = (TextView) view.findViewById(R.id.eula_title);

		LinearLayout agreeArea = (LinearLayout) view.findViewById(R.id.agreement_area);

		agreeView.setVisibility(View.GONE);
		disagreeView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		agreeArea.setVisibility(View.GONE);

		ImageView eulaReturnImage = (ImageView) view.findViewById(R.id.eula_return_back);
		eulaReturnImage.setImageResource(R.drawable.btn_menu);
		eulaReturnImage.setOnClickListener(this);

		privacyPolicyButton = (TextView) view.findViewById(R.id.privacy_policy_id);

		int region = ((MOJApplication) getActivity()
				.getApplication()).getEulaRegion();
		// Only region 1 gets a working link; in every other region the link is removed from the
		// layout.
		if ( region == 1) {
			privacyPolicyButton.setOnClickListener(this);
		} else {
			privacyPolicyButton.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.eula_return_back:
			eulaCallback.onEulaDismiss();

			break;
		case R.id.privacy_policy_id:
			int region = ((MOJApplication) getActivity()
					.getApplication()).getEulaRegion();
			// The region is checked again on click, so no overlay opens even if the link was
			// somehow clicked outside region 1.
			if ( region == 1 ) {
				showPrivacyPolicy();
			}
			break;
		case R.id.privacypolicy_return:
			// Closes only the overlay; unlike dismissPrivacyPolicy it never goes on to dismiss the
			// EULA.
			eulaLayout.removeView(policyView);
			policyView = null;
			break;

		default:
			break;
		}
	}

	public static interface EulaCallback {

		public void onEulaDismiss();
	}
}
