/*
 * Reacts to an error message for the media player by dismissing the player's open dialogs and
 * share view, telling the player callback, and hiding the loading indicator. It then shows one
 * non-cancelable alert containing the error body and a list of the logged error codes.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.wwmoj.R;

class ErrorListDialogHandler extends Handler {
	final MediaPlayerFragment owner;

	ErrorListDialogHandler(MediaPlayerFragment owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		String errorBody = (String)msg.obj;

		// Once the fragment is stopped, the message is dropped entirely, with no dismissals and no
		// alert.
		if (owner.stopped) {
			return;
		}

		if (owner.qualityDialog.isShowing()) {
			owner.qualityDialog.dismiss();
		}

		if (owner.overflowDialog.isDialogShown()) {
			owner.overflowDialog.dismiss();
		}

		if (owner.playerCallback != null) {
			owner.playerCallback.onError();
		}
		owner.swipeAndShareView.dismiss();

		View loadingProgressView = owner.getView().findViewById(R.id.player_loading_progress);
		loadingProgressView.setVisibility(View.INVISIBLE);
		String errorMessage;
		// Only the first error builds an alert. Later errors still dismiss dialogs and notify the
		// callback, but while owner.alertDialog is set they do not stack another alert.
		if (owner.alertDialog == null) {
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(owner.activity);
			LinearLayout dialogContent = new LinearLayout(owner.activity);
			dialogContent.setOrientation(LinearLayout.VERTICAL);
			final WebView webView = MediaPlayerFragment.buildWebView(owner, owner.activity, errorBody);
			webView.setVisibility(View.VISIBLE);
			dialogContent.addView(webView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			errorMessage = new String();
			// Joins the logged codes with <BR>; for example, a log of "A" and "B" gives
			// "ERRCODE1=A<BR>ERRCODE2=B", and an empty log gives an empty string.
			for (int i = 0; i < owner.errorLog.size(); i++) {
				if (i != 0) {
					errorMessage += "<BR>";
				}
				errorMessage += "ERRCODE" + String.valueOf(i + 1) + "=" + owner.errorLog.get(i);
			}
			final WebView errorCodeView = MediaPlayerFragment.buildWebView(owner, owner.activity, errorMessage);
			errorCodeView.setVisibility(View.VISIBLE);
			// A height of 0 keeps the error-code view collapsed below the body.
			dialogContent.addView(errorCodeView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
			// Long-pressing the body WebView hands the error-code view to the listener.
			webView.setOnLongClickListener(new WebViewLongClickListener(this, errorCodeView));
			errorBuilder.setView(dialogContent);
			errorBuilder.setCancelable(false);
			errorBuilder.setPositiveButton(owner.getResources().getString(R.string.ok), new DialogOkListener(this));
			owner.alertDialog = errorBuilder.create();
			owner.alertDialog.show();
		}
	}
}
