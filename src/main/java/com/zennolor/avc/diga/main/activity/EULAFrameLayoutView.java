/*
 * Custom view that, when inflated from XML, fills its layout with the license text for the stored
 * region and device language, the app and build versions, the displayed device id and the app
 * icon. Only the two-argument constructor does this work; the one- and three-argument constructors
 * just call the superclass, so instances built through them stay empty.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class EULAFrameLayoutView extends FrameLayout implements View.OnClickListener {

    TextView deviceIdView;
    TextView developVersionView;

	public EULAFrameLayoutView (Context context) {
		super(context);
	}
	
	@TargetApi(Build.VERSION_CODES.P)
	public EULAFrameLayoutView (Context context, AttributeSet attrs) {
		super(context, attrs);

		InputStream inputStream = null;

		LayoutInflater.from(context).inflate(R.layout.eula_framelayout, this);

		// Region 1 picks the EEA text by device language, fr, de, it or es, with English for any
		// other; any other region gets eula_en whatever the language.
		if (((MOJApplication)context.getApplicationContext()).getEulaRegion() == 1) {
	    	String langStr = Locale.getDefault().getLanguage();
	    	if (langStr.equals(Locale.FRENCH.getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.eula_eea_fr);
	    	}  else if (langStr.equals(Locale.GERMAN.getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.eula_eea_de);
	    	}  else if (langStr.equals(Locale.ITALIAN.getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.eula_eea_it);
	    	}  else if (langStr.equals(BaseConnectActivity.SPANISH_LOCALE.getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.eula_eea_es);
	    	}  else {
	    		inputStream = getResources().openRawResource(R.raw.eula_eea_en);
	    	}
		} else {
    		String langStr = Locale.getDefault().getLanguage();
    		inputStream = getResources().openRawResource(R.raw.eula_en);
		}
        
        TextView eulaTextView = (TextView) findViewById(R.id.eula_text);
        StringBuilder strBuilder = new StringBuilder();
        String line;
        // Lines are joined with \n and the reader is closed automatically; on IOException the text
        // view is left unset.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
        	while ((line = bufferedReader.readLine()) != null) {
	            strBuilder.append(line + "\n");
	        }
        	eulaTextView.setText(strBuilder.toString());
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

        final ImageView eulaReturnView = (ImageView) findViewById(R.id.eula_return_back);
        // onClick does nothing, so the back arrow is shown but tapping it has no effect in this
        // view.
        eulaReturnView.setOnClickListener(this);
        
        PackageInfo info = null;
		try {
			PackageManager manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        TextView prodVersionView = (TextView) findViewById(R.id.product_version);
        String text = "";
        // Without package info neither version is set and text stays empty, so the develop line
        // shows just a newline and the ABI. Example: version code 123 on a STAGING build gives Dev
        // 123 S, with the ABI on the next line.
        if (info != null) {
        prodVersionView.setText("Ver " +  info.versionName);
        if (Build.VERSION.SDK_INT >= 28) {
            text = "Dev " + info.getLongVersionCode();
        } else {
            text = "Dev " + info.versionCode;
        }

            if (UrlConstants.getProductName().equals("STAGING")) text += " S";
            if (UrlConstants.getProductName().equals("DEVELOP")) text += " D";
        }
        text = text + "\n" + Utils.getAbi();

        developVersionView = (TextView) findViewById(R.id.develop_version);
        developVersionView.setText(text);

        deviceIdView = (TextView) findViewById(R.id.displayed_device_id);
        String id = ((MOJApplication)context.getApplicationContext()).getDispDeviceId();
        // When the application has no id to show, the device id view keeps its laid-out text.
        if (null != id) {
        	deviceIdView.setText(id);
        }

        // Set App Icon
        ImageView appIconCircleView = (ImageView) findViewById(R.id.app_icon);
        appIconCircleView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_app));
        // A long press on the icon goes to a listener bound to this view.
        appIconCircleView.setOnLongClickListener(new EulaLongClickListener(this));
        TextView appNameView = (TextView) findViewById(R.id.eula_app_name);
        appNameView.setText(R.string.eula_app_name_MC);
    }
	
	public EULAFrameLayoutView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View view) {
		return;
	}

}
