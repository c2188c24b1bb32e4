/*
 * Runs the P2P connection check screen. onCreateView reads the NOLOGIN argument and sets the
 * orientation. onViewCreated wires the start button and back image and takes the RequestManager
 * from the application. Starting a check shows a touch-blocking overlay and calls startHealthCheck
 * with stateCallback. applyResults turns the four result types into a digit string for checkNat,
 * whose reply goes to resultCallback. resumeExecution ends a run, and the notify calls it and
 * others make come from PlayerControlFragment.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.p2pchk.msg.Results;
import com.zennolor.avc.diga.wwmoj.R;

/**
 * P2P接続チェックの実行画面
 */
public class P2PCheckExecFragment extends PlayerControlFragment {
    private FrameLayout progressScreen;
    private RequestManager p2pChecker;
    /**
     * Read in onViewCreated to choose the back image's role. onCreateView sets it first, each time
     * the view is created.
     */
    private boolean noLogin = false;
    /**
     * Built when the fragment is constructed and passed to the network check manager by
     * startPortCheck.
     */
    private Handler handler = new ResultsHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing arguments bundle or absent flag counts as a logged-in run. The field is set
        // again each time the view is created.
        if ((getArguments() != null) && (getArguments().getBoolean("NOLOGIN"))) {
            noLogin = true;
        } else {
            noLogin = false;
        }

        // Tablets may rotate freely. Phones are held in portrait while this screen is shown.
        if (((MOJApplication) getActivity().getApplication()).isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return inflater.inflate(R.layout.fragment_p2pcheck_exec, container, false);
    }

    private TextView execButton;
    private ImageView backImage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        execButton = (TextView) view.findViewById(R.id.p2pcheck_exec_button);

        execButton.setOnClickListener(new CheckStartClickListener(this));

        backImage = (ImageView) view.findViewById(R.id.p2pcheck_back_img);
        // Without login the back image keeps its layout drawable and closes the check. With login it
        // becomes a menu button.
        if (noLogin) {
            backImage.setOnClickListener(new CheckCloseClickListener(this));
        } else {
            backImage.setOnClickListener(new PlayClickListener(this));
            backImage.setImageResource(R.drawable.btn_menu);
        }

        progressScreen = (FrameLayout) view.findViewById(R.id.progress_screen);

        // startExecution and applyResults use p2pChecker, so neither may run before onViewCreated.
        p2pChecker = ((MOJApplication) getActivity().getApplicationContext()).getRequestManager();
    }

    /**
     * Package-private, so other classes in this package can set it. resumeExecution reads it
     * without clearing it, so a stored message is shown on every later resume until someone else
     * resets it.
     */
    String pendingMessage = null;

    /**
     * A stored message is shown first, if there is one; then cancel is reported and the overlay
     * removed.
     */
    final void resumeExecution() {
        if (pendingMessage != null) {
            notifyMessage(pendingMessage);
        }
        notifyCancel();
        hideProgress();
    }

    final void startExecution() {
        // The overlay goes up before the check starts, so touches are taken while it runs.
        showProgress();
        p2pChecker.startHealthCheck(stateCallback);
    }

    final void startPortCheck() {
        MOJApplication app = (MOJApplication) getActivity().getApplication();
        // Results are delivered through handler, a ResultsHandler bound to this fragment. The
        // value 4 is passed through unchanged to the check manager.
        app.getNetworkCheckManager().startCheck(handler, 4);
    }

    /**
     * Both callbacks are created once per fragment with this instance. resultCallback receives the
     * checkNat reply and stateCallback receives the startHealthCheck reply.
     */
    private RequestManager.OnDeviceListListener resultCallback =
            new UrlDecodeCallback(this);

    private RequestManager.OnFinishListener stateCallback =
            new PlaybackStateCallback(this);

    /**
     * Each of the four result types is raised to at least 0 and joined in a fixed order: send port
     * rule, port reuse delta, receive port filter, irca. For example, types 2, -1, 1, 0 give
     * "2010". A type of 10 or more adds two digits, so the string has a fixed width only while
     * every type is 0 to 9.
     */
    void applyResults(Results results) {
        int sendPortRule = results.getSendPortRuleResult().getType();
        if (sendPortRule < 0) {
            sendPortRule = 0;
        }

        int portReuseDelta = results.getPortReuseDeltaResult().getType();
        if (portReuseDelta < 0) {
            portReuseDelta = 0;
        }

        int recvPortFilter = results.getRecvPortFilterResult().getType();
        if (recvPortFilter < 0) {
            recvPortFilter = 0;
        }

        int irca = results.getIrcaResult().getType();
        if (irca < 0) {
            irca = 0;
        }

        String checkResults = Integer.toString(sendPortRule)
                + Integer.toString(portReuseDelta)
                + Integer.toString(recvPortFilter)
                + Integer.toString(irca);
        // The joined string is the only check data sent. p2pChecker must already be set by
        // onViewCreated, or this call throws.
        p2pChecker.checkNat(resultCallback, checkResults);
    }

    final void closeCheck() {
        notifyClose();
    }

    final void playExecution() {
        notifyStart();
    }

    private void showProgress() {
        progressScreen.setVisibility(View.VISIBLE);
        // The listener is set only while the overlay is visible; hideProgress clears it again.
        progressScreen.setOnTouchListener(new ProgressTouchBlocker(this));
    }

    /**
     * The listener is cleared before the overlay is hidden, so a hidden overlay holds no
     * ProgressTouchBlocker. Repeated calls leave the same state.
     */
    private void hideProgress() {
        progressScreen.setOnTouchListener(null);
        progressScreen.setVisibility(View.GONE);
    }
}
