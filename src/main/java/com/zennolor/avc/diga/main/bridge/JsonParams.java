/*
 * Parses a JSON object string once in the constructor and copies each top-level value into a
 * string map, which getValue, getString and get all read. The parsed object and the source text
 * are kept for getJson, clone and toString.
 */
package com.zennolor.avc.diga.main.bridge;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams
{
    private JSONObject json = null;
    private String raw = null;

    private HashMap<String, String> values = null;

    /**
     * If parsing fails, or param is null, raw and json stay null and values keeps only the keys
     * copied before the failure.
     */
    public JsonParams(String param) {
        values = new HashMap<>();
        try {
            JSONObject parsed = new JSONObject(param);
            Iterator<String> iterator = parsed.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                values.put(key, parsed.getString(key));
            }
            raw  = param;
            json = parsed;
        } catch (JSONException | NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    public String getValue(String param) {
        return values.get(param);
    }

    public String getString(String param) { return getValue(param); }

    public String get(String param) { return getValue(param); }

    public JSONObject getOutputObject() { return getJson(); }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public JsonParams clone () {
        // Reparses raw instead of sharing state with this object, so cloning an instance whose
        // parse failed (raw null) gives a clone whose parse also fails and that also holds null
        // json and raw.
        return new JsonParams(raw);
    }

    @Override
    public String toString () {
        return raw;
    }
}
