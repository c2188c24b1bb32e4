/*
 * Shows the login choice screen and sends each tapped view to its next screen. The info icon opens
 * the EULA screen with EXTRA_FROM_LOGIN_SELECT set. Start-login opens LoginActivity, no-login
 * opens DeviceSelectActivity with NOLOGIN, and register opens the register URL through a view
 * intent. Each of the first three finishes this activity; the register case keeps it, so returning
 * lands here again. onCreate hides the no-login button and guidance text, fixes orientation and
 * applies tablet padding. initDtcp in onResume and releaseDtcp in onPause bracket the visible
 * period.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

public class LoginSelectActivity extends BaseConnectActivity implements View.OnClickListener
{
	/**
	 * Extra key set to true when the EULA screen is opened from here.
	 */
	public static String EXTRA_FROM_LOGIN_SELECT = "FROMLOGINSELECT";
	
	private ImageView infoImage;
	private TextView startLoginButton;
	private TextView noLoginButton;
	private TextView registerIdButton;
	private ImageView loginSelectImage;
	private TextView guidanceText;
	private TextView idDescriptionText;
	private String loginUrl = "https://members.example/login/?siteId=F3";
	private LinearLayout linearLayout;
	
	@Override
	public void onClick(View view)
	{
		Intent intent;
		
		switch(view.getId())
		{
		case R.id.login_select_info:
			goToEula();
			break;
		case R.id.loginselect_start_no_login_button:
			goToDeviceSelect();
			break;
		case R.id.loginselect_start_login_button:
			goToLogin();
			break;
		case R.id.loginselect_register_id_button:
			// Only this case leaves the activity running, because the register page opens outside
			// the app's screens.
			intent = Utils.createViewIntent(UrlConstants.getRegisterUrl());
			startActivity(intent);
			break;
		// Taps on any other view are ignored.
		default:
			break;
		}
	}
	
	private void goToDeviceSelect()
	{
		Intent intent = new Intent(this,DeviceSelectActivity.class);
		// NOLOGIN true tells the device selection screen it was reached without logging in.
		intent.putExtra("NOLOGIN", true);
		startActivity(intent);
		finish();
	}
	
	private void goToEula()
	{
		Intent intent = new Intent(this,EULAActivity.class);
		intent.putExtra(EXTRA_FROM_LOGIN_SELECT, true);
		startActivity(intent);
		finish();
	}
	
	private void goToLogin()
	{
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Tablet only. Portrait pads left and right with the horizontal margin. Landscape swaps
		// the two margins, so horizontal 16 and vertical 8 give (8,16,8,16).
		if(((MOJApplication)getApplication()).isTablet())
		{
			int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			if(((MOJApplication)getApplication()).isPortrait())
			{
				linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}
			else
			{
				linearLayout.setPadding(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The custom title must be requested before setContentView and set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        setContentView(R.layout.activity_loginselect);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_loginselectbar);
        
        infoImage = (ImageView)findViewById(R.id.login_select_info);
        infoImage.setOnClickListener(this);
        guidanceText = (TextView)findViewById(R.id.login_guidance);
        idDescriptionText = (TextView)findViewById(R.id.get_id_description);
        noLoginButton = (TextView)findViewById(R.id.loginselect_start_no_login_button);
        noLoginButton.setOnClickListener(this);
        startLoginButton = (TextView)findViewById(R.id.loginselect_start_login_button);
        startLoginButton.setOnClickListener(this);
        registerIdButton = (TextView)findViewById(R.id.loginselect_register_id_button);
        registerIdButton.setOnClickListener(this);
        registerIdButton.setText(R.string.get_id);
        loginSelectImage = (ImageView)findViewById(R.id.login_select_img);
        
        // GONE removes both views from layout, so the no-login click case runs only if that button
        // is shown again.
        noLoginButton.setVisibility(View.GONE);
        guidanceText.setVisibility(View.GONE);
        
        // Shown in place of the hidden guidance text.
        idDescriptionText.setVisibility(View.VISIBLE);
        registerIdButton.setText(R.string.get_id);
        loginSelectImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_login_mhc));
        
        linearLayout = (LinearLayout)findViewById(R.id.login_linearlayout);
   
        // Tablets rotate with the user; phones stay in portrait.
        if(((MOJApplication)getApplication()).isTablet())
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Applies the same padding rule as onConfigurationChanged, for the first layout.
        if(((MOJApplication)getApplication()).isTablet())
		{
			int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			if(((MOJApplication)getApplication()).isPortrait())
			{
				linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}
			else
			{
				linearLayout.setPadding(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			}
		}
	}
	
	/**
	 * Runs before super.onPause, mirroring onResume, which calls super first and then initDtcp.
	 */
	@Override
	public void onPause()
	{
		// Paired with initDtcp in onResume.
		releaseDtcp();
		super.onPause();
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Paired with releaseDtcp in onPause, so it runs again on every return to this screen.
		initDtcp(null);
	}
	
}
