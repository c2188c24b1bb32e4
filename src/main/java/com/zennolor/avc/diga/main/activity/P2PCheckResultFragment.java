/*
 * Shows the HTML result of a P2P check in a WebView. onCreateView reads RESULT_HTML and NOLOGIN
 * and sets the orientation. onViewCreated then wires the finish, retry and back controls and
 * builds the WebView with setupWebView. resultHtml carries the HTML between the two callbacks, so
 * onCreateView must run before onViewCreated.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.WebViewClientImpl;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * Shows the P2P check result HTML passed in the RESULT_HTML argument.
 */
public class P2PCheckResultFragment extends PlayerControlFragment {
    private WebView resultWebView;

    /**
     * Null until onCreateView runs, then passed as it is to loadDataWithBaseURL.
     */
    private String resultHtml = null;
    private boolean noLogin = false;

    /**
     * Sets up a transparent WebView with zoom, JavaScript, DOM storage and file access turned off.
     * It loads the result string with no base URL.
     */
    @SuppressWarnings("deprecation")
    private void setupWebView() {

        // Fully transparent, so the layout behind the WebView shows through the page.
        resultWebView.setBackgroundColor(0x00000000);

        // With JavaScript off, scripts in the result HTML do not run.
        resultWebView.getSettings().setJavaScriptEnabled(false);
        resultWebView.getSettings().setBuiltInZoomControls(false);
        resultWebView.getSettings().setSupportZoom(false);
        resultWebView.getSettings().setDisplayZoomControls(false);
        resultWebView.getSettings().setLoadWithOverviewMode(false);
        resultWebView.getSettings().setUseWideViewPort(false);
        resultWebView.getSettings().setDomStorageEnabled(false);
        resultWebView.getSettings().setAllowFileAccess(false);
        // Text that sets no size of its own is drawn at 14.
        resultWebView.getSettings().setDefaultFontSize(14);

        // Removes this named JavaScript interface if one is present on the view.
        resultWebView.removeJavascriptInterface("searchBoxJavaBridge_");

        // On API 19 and later this view is drawn in software.
        if (Build.VERSION.SDK_INT >= 19) {
            resultWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The client is set before the load, so it receives the callbacks for the first page.
        WebViewClientImpl client = new WebViewClientImpl();

        resultWebView.setWebViewClient(client);

        // The data is given as text/html in UTF-8. With no base URL, relative links in the page
        // have nothing to resolve against.
        resultWebView.loadDataWithBaseURL(null, resultHtml, "text/html", "UTF-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are required here. A missing NOLOGIN reads as false.
        resultHtml = getArguments().getString("RESULT_HTML");
        noLogin = getArguments().getBoolean("NOLOGIN");

        // Same orientation rule as the connecting screen: free on tablets, portrait on phones.
        if (((MOJApplication) getActivity().getApplication()).isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return inflater.inflate(R.layout.fragment_p2pcheck_result, container, false);
    }

    private TextView finishButton;
    private TextView againButton;
    private ImageView backImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        finishButton = (TextView) view.findViewById(R.id.p2pcheck_finish_button);

        // The finish and retry listeners get this fragment, and they are wired whatever the value
        // of NOLOGIN.
        finishButton.setOnClickListener(new ResultFinishListener(this));

        againButton = (TextView) view.findViewById(R.id.p2pcheck_again_button);

        againButton.setOnClickListener(new ResultRetryListener(this));

        backImage = (ImageView) view.findViewById(R.id.p2pcheck_back_img);
        // Without login the back image closes the screen. With login it becomes a menu button that
        // calls notifyStart.
        if (noLogin) {
            backImage.setOnClickListener(new ResultBackListener(this));
        } else {
            backImage.setOnClickListener(new ResultMenuListener(this));
            backImage.setImageResource(R.drawable.btn_menu);
        }

        // The WebView must be found first, because setupWebView uses it at once.
        resultWebView = (WebView) view.findViewById(R.id.p2pcheck_result_webview);
        setupWebView();
    }
}
