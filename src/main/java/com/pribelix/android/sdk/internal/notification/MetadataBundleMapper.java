/*
 * Turns notification metadata into an Android Bundle of string extras, from either a JSON object
 * string or a string map. Both overloads start from an empty Bundle and add one string entry per
 * key, so a null input (or an empty string) gives an empty Bundle.
 */
package com.pribelix.android.sdk.internal.notification;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataBundleMapper {

    /**
     * Malformed JSON makes the JSONObject constructor throw a JSONException, and this method
     * passes it to the caller instead of catching it.
     */
    public static Bundle getBundle(String metadataRaw) throws JSONException {
        Bundle metadata = new Bundle();
        if (metadataRaw != null && metadataRaw.length() > 0) {
            JSONObject metadataObj = new JSONObject(metadataRaw);
            Iterator<String> itr = metadataObj.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                metadata.putString(key, metadataObj.getString(key));
            }
        }
        return metadata;
    }

    public static Bundle getBundle(Map<String,String> metadataMap) {
        Bundle metadata = new Bundle();
        if (metadataMap != null) {
            for (String key : metadataMap.keySet()) {
                metadata.putString(key, metadataMap.get(key));
            }
        }
        return metadata;
    }
}
