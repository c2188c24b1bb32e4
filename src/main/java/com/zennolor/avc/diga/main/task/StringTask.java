/*
 * An AsyncTask yielding a String whose doInBackground always throws AbstractMethodError unless a
 * subclass overrides it.
 */
package com.zennolor.avc.diga.main.task;

import android.os.AsyncTask;

public class StringTask extends AsyncTask<Void, Void, String> {

    protected String doInBackground (Void... info) {
        throw new AbstractMethodError();
    }

    public interface Listener {

    }
}
