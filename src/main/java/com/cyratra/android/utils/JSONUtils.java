/*
 * Small helpers for moving between strings and org.json values.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JSONUtils {
    public static Object getJsonNullIfNeeded(String val) {
        // JSONObject.NULL lets a null string be put as an explicit JSON null, whereas put with
        // plain null would remove the key instead.
        return val == null ? JSONObject.NULL : val;
    }

    @Nullable
    public static HashMap<String, String> convertJsonToMap(String unifiedIdentifiers) {
        if (TextUtils.isEmpty(unifiedIdentifiers))
            return null;
        try {
            HashMap<String, String> stringStringMap = new HashMap<>();

            JSONObject jsonObject = new JSONObject(unifiedIdentifiers);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns every value into text: {"a":1,"b":true} gives a→"1" and
                // b→"true". Malformed JSON is printed and null returned.
                stringStringMap.put(key, jsonObject.optString(key));
            }
            return stringStringMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
