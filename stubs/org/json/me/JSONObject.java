// Stand-in for org.json.me.JSONObject (J2ME JSON library): real JSON, handing on to Android's org.json.JSONObject.
package org.json.me;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class JSONObject {

    public static final Object NULL = org.json.JSONObject.NULL;

    final org.json.JSONObject mObject;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) {
        try {
            mObject = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONObject(org.json.JSONObject object) {
        mObject = object;
    }

    /** Wraps Android's JSON containers in this library's types; leaves other values as they are. */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).mObject;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).mArray;
        }
        return value;
    }

    public Object get(String key) {
        try {
            return wrap(mObject.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public boolean getBoolean(String key) {
        try {
            return mObject.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int getInt(String key) {
        try {
            return mObject.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public long getLong(String key) {
        try {
            return mObject.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String key) {
        try {
            return mObject.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONArray getJSONArray(String key) {
        try {
            return new JSONArray(mObject.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject getJSONObject(String key) {
        try {
            return new JSONObject(mObject.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public boolean optBoolean(String key) {
        return mObject.optBoolean(key);
    }

    public JSONArray optJSONArray(String key) {
        org.json.JSONArray array = mObject.optJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }

    public JSONObject optJSONObject(String key) {
        org.json.JSONObject object = mObject.optJSONObject(key);
        return object == null ? null : new JSONObject(object);
    }

    public boolean has(String key) {
        return mObject.has(key);
    }

    public boolean isNull(String key) {
        return mObject.isNull(key);
    }

    public int length() {
        return mObject.length();
    }

    public Set<String> keySet() {
        Set<String> keys = new LinkedHashSet<>();
        for (Iterator<String> it = mObject.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    public JSONObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, int value) {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, long value) {
        return put(key, (Object) value);
    }

    /** A null value removes the key. */
    public JSONObject put(String key, Object value) {
        try {
            mObject.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
