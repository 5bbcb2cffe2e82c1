/*
 * Stand-in for Unity Ads' MetaData, which no registry here serves: called members only. What is
 * set is kept, and commit makes it the committed metadata that the tests read.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    public static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(mValues);
    }
}
