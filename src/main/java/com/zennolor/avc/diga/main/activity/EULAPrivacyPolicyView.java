/*
 * Custom view that, when inflated from XML with attributes, loads the privacy policy for the
 * device language into its text view. The one- and three-argument constructors only call the
 * superclass and leave the view empty.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.wwmoj.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class EULAPrivacyPolicyView extends FrameLayout implements View.OnClickListener {

	public EULAPrivacyPolicyView (Context context) {
		super(context);
	}
	
	public EULAPrivacyPolicyView (Context context, AttributeSet attrs) {
		super(context, attrs);

		InputStream inputStream = null;

        LayoutInflater.from(context).inflate(R.layout.eula_privacypolicy_layout, this);
            	
    	// Unlike the EULA, no region check applies: fr, de, it and es get their own policy file,
    	// and any other language, for example ja, falls back to English.
    	String langStr = Locale.getDefault().getLanguage();
	    if (langStr.equals((new Locale("fr", "")).getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.privacypolicy_fr);
	    	} else if (langStr.equals((new Locale("de", "")).getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.privacypolicy_de);
	    	} else if (langStr.equals((new Locale("it", "")).getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.privacypolicy_it);
	    	} else if (langStr.equals((new Locale("es", "")).getLanguage())) {
	    		inputStream = getResources().openRawResource(R.raw.privacypolicy_es);
	    	} else {
	    		inputStream = getResources().openRawResource(R.raw.privacypolicy_en);
	    	}
        
        TextView privacypolicyTextView = (TextView) findViewById(R.id.privacypolicy_text);
        StringBuilder strBuilder = new StringBuilder();
        String line;
        // Each line gets a trailing \n, and the reader is closed automatically; an IOException is
        // printed and leaves the text unset.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
        	while ((line = bufferedReader.readLine()) != null) {
	            strBuilder.append(line + "\n");
	        }
        	privacypolicyTextView.setText(strBuilder.toString());
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
    }
	
	public EULAPrivacyPolicyView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View view) {
		return;
	}

}
