// Stand-in for org.json.me.JSONArray (J2ME JSON library): real JSON, handing on to Android's org.json.JSONArray.
package org.json.me;

import java.util.Collection;

public class JSONArray {

    final org.json.JSONArray mArray;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String source) {
        try {
            mArray = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * This constructor takes any java.util.Collection and copies each value in through put. The
     * J2ME library's list constructor takes a Vector instead.
     */
    public JSONArray(Collection collection) {
        this(new org.json.JSONArray());
        for (Object value : collection) {
            put(value);
        }
    }

    JSONArray(org.json.JSONArray array) {
        mArray = array;
    }

    public Object get(int index) {
        try {
            return JSONObject.wrap(mArray.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public boolean getBoolean(int index) {
        try {
            return mArray.getBoolean(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(int index) {
        try {
            return mArray.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(mArray.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject object = mArray.optJSONObject(index);
        return object == null ? null : new JSONObject(object);
    }

    public int length() {
        return mArray.length();
    }

    public JSONArray put(Object value) {
        mArray.put(JSONObject.unwrap(value));
        return this;
    }

    public Object remove(int index) {
        return JSONObject.wrap(mArray.remove(index));
    }

    @Override
    public String toString() {
        return mArray.toString();
    }
}
