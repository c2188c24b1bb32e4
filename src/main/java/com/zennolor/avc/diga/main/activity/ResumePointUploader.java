/*
 * Keeps one application context and the latest play log upload task as static state shared by
 * every caller; setContext must run before upload, and isUploading reports only on the task from
 * the latest upload call.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.control.UploadPlaylogTask;

/**
 * Cloud content ("temp" items) has no recorder that keeps its resume point, so the point where
 * playback stopped is sent to the cloud with a play log upload instead.
 */
public class ResumePointUploader {

    private static Context context = null;

    private static UploadPlaylogTask uploadTask = null;

    /** The application context the uploads run with; set by the browser before any play. */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** True while the last resume point upload is still running. */
    public static boolean isUploading() {
        return uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Uploads time ("h:mm:ss", as the player reports it) as the resume point of content; params
     * is the page's startPlayer request.
     */
    public static void upload(String time, CommandHandler.ContentParams content, JsonParams params) {
        // Each call builds a new task, since an AsyncTask runs only once; the reference to any
        // earlier task is dropped, so isUploading no longer tracks it.
        uploadTask = new UploadPlaylogTask(context, null, time, null, content, params, null);
        uploadTask.execute();
    }
}
