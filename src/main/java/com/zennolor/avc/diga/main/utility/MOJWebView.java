/*
 * A WebView set up for JavaScript pages with fixed text zoom, pinch zoom without on-screen
 * controls, wide-viewport layout and DOM storage, and with file access off. Its inner chrome
 * client shows HTML5 full-screen content inside a FrameLayout passed to setFullScreenLayout, turns
 * JavaScript alert and confirm prompts into native dialogs, and supplies a loading view for video.
 * Without a container, the full-screen view is still tracked but never displayed.
 */
package com.zennolor.avc.diga.main.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zennolor.avc.diga.wwmoj.R;

import java.io.File;
import java.lang.reflect.Field;

public class MOJWebView extends WebView {
    private final String storageDirName = "webstorage";
    private FullScreenChromeClient chromeClient;
    private Context context;
    AlertDialog.Builder jsAlertDialog = null;
    AlertDialog.Builder jsConfirmDialog = null;

    public MOJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    private void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);

        // ズーム機能ON/Off
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // ズームコントロール非表示
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // On API 18 and later, creates a webstorage folder under the app's files directory and
        // points the database path at it; mkdir returns false if the folder already exists.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            String localStoragePath = context.getFilesDir().toString() + "/" + storageDirName;
            File fs = new File(localStoragePath);
            fs.mkdir();

            // Local Storageデータベースフォルダを設定
            webSettings.setDatabasePath(localStoragePath);
        }
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        // Reflection sets the private mBuiltInZoomControls field to false; where that field does
        // not exist, the exception is swallowed and the public settings above still apply.
        try {
            Field field = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
            field.setAccessible(true);
            field.set(webSettings, false);
        } catch (Exception e) {
        }
        chromeClient = new FullScreenChromeClient();
        this.setWebChromeClient(chromeClient);
    }

    /**
     * Clears the chrome client before the base teardown so no further callbacks reach it, and
     * drops the dialog builders that hold the context.
     */
    @Override
    public void destroy() {
        this.setWebChromeClient(null);
        jsAlertDialog = null;
        jsConfirmDialog = null;
        super.destroy();
    }

    public void setFullScreenLayout(FrameLayout layout) {
        chromeClient.setContainer(layout);
    }

    public class FullScreenChromeClient extends WebChromeClient {
        private Activity activity;
        private FrameLayout fullScreenContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private View loadingView;
        private View customView;

        /**
         * The container is shown only while it holds the custom view, and both helpers do nothing
         * when no container is set.
         */
        private void removeFromContainer(View v) {
            if (fullScreenContainer == null) return;
            fullScreenContainer.removeView(v);
            fullScreenContainer.setVisibility(View.GONE);
        }

        private void addToContainer(View v) {
            if (fullScreenContainer == null) return;
            fullScreenContainer.addView(v);
            fullScreenContainer.setVisibility(View.VISIBLE);
        }

        public void setContainer(FrameLayout container) {
            fullScreenContainer = container;
            if (fullScreenContainer != null) {
                container.setOnTouchListener(new ConsumeTouchListener(this));
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.loading, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            removeFromContainer(customView);
            customView =  null;
            // The callback is told only after customView is cleared, so a later onShowCustomView
            // finds the slot free.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog cannot be cancelled, so the page stays blocked until OK is pressed;
            // returning true tells the WebView that the prompt is handled here.
            jsAlertDialog = (new AlertDialog.Builder(context)).setMessage(message);
            jsAlertDialog.setCancelable(false);
            jsAlertDialog.setPositiveButton(context.getString(R.string.ok), new JsAlertClickListener(this, result));
            jsAlertDialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            jsConfirmDialog = (new AlertDialog.Builder(context)).setMessage(message);
            jsConfirmDialog.setCancelable(false);
            jsConfirmDialog.setPositiveButton(context.getString(R.string.ok), new JsConfirmClickListener(this, result));
            // Cancel cancels the result, so the page's confirm() returns false.
            jsConfirmDialog.setNegativeButton(context.getString(R.string.cancel), new CancelJsResultListener(this, result));
            jsConfirmDialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (activity == null) {
                return;
            }
            // Window progress runs from 0 to 10000, so a page at 50 percent becomes 5000.
            activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second custom view that arrives while one is shown is refused by reporting it
            // hidden at once, which leaves the current view in place.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            addToContainer(view);
            customView = view;
            customViewCallback = callback;
        }
    }
}
