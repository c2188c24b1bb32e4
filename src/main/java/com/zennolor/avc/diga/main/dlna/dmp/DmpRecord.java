/*
 * Holds a record's name, URL, address, path, integer type and title in fields that callers fill
 * one setter at a time. Of these, only the title has a getter here. Every String field starts as
 * null.
 */
package com.zennolor.avc.diga.main.dlna.dmp;

import com.zennolor.avc.diga.main.connection.IntHolder;

public class DmpRecord extends IntHolder {
    private String name = null;
    private String url = null;
    private String address = null;
    private String path = null;
    /**
     * Defaults to 0 until setType is called.
     */
    private int type;
    private String title = null;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }
}
