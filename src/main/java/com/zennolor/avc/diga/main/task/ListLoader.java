/*
 * Declares an ApiTask subclass whose Item result carries url, code, title and date strings; its
 * constructor passes null for all three ApiTask arguments.
 */
package com.zennolor.avc.diga.main.task;

import com.zennolor.avc.diga.main.control.ApiTask;
import com.zennolor.avc.diga.main.control.RvLoginRequest;

public class ListLoader extends ApiTask
{
    public class Item extends ApiResult
    {
        protected Item () { }

        public String url;
        public String code;
        public String title;
        public String date;
    }

    private static final String TAG = RvLoginRequest.class.getSimpleName();

    protected ListLoader () {
        super(null, null, null);
    }
}
