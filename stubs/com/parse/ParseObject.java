// Stand-in for com.parse.ParseObject of the Parse Android SDK: an object's fields, kept on the
// object. A plain object keeps what it is given; ParseUser saves to and fetches from the local
// user store. Callbacks of the "InBackground" calls run on the main thread, as in the SDK.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParseObject {
    private final Map<String, Object> data = new HashMap<>();
    private final Set<String> changedKeys = new HashSet<>();
    String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        synchronized (data) {
            data.put(key, value);
            changedKeys.add(key);
        }
    }

    public void remove(String key) {
        synchronized (data) {
            data.remove(key);
            changedKeys.add(key);
        }
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        ParseException error = null;
        try {
            // The save runs on the calling thread before this method returns, and only the
            // callback is posted to the main thread, whereas Parse saves on a background thread
            // and returns a Task.
            save();
        } catch (ParseException e) {
            error = e;
        }
        if (callback != null) {
            ParseException result = error;
            runOnMainThread(() -> callback.done(result));
        }
    }

    void save() throws ParseException {
        clearChanges();
    }

    Object get(String key) {
        synchronized (data) {
            return data.get(key);
        }
    }

    // The changed fields, a removed one with a null value.
    Map<String, Object> changes() {
        synchronized (data) {
            Map<String, Object> changes = new HashMap<>();
            for (String key : changedKeys) {
                changes.put(key, data.get(key));
            }
            return changes;
        }
    }

    void clearChanges() {
        synchronized (data) {
            changedKeys.clear();
        }
    }

    void replaceData(Map<String, Object> fields) {
        synchronized (data) {
            data.clear();
            data.putAll(fields);
            changedKeys.clear();
        }
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
