// Stand-in for the audience measurement SDK's ping processor (com.torvetia.app.sdk, an outside SDK
// that no registry serves): it holds named parameters and parses a template into a ping URL by
// putting each parameter's URL-encoded value in place of "{name}"; a template naming a parameter
// it does not hold gives "" (parsing failed).
package com.torvetia.app.sdk;

import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NolPing {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
    private final Map<String, String> params = new HashMap<>();

    void addParams(JSONObject values) {
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, values.optString(key));
        }
    }

    String getValue(String name) {
        return params.get(name);
    }

    String parse(String template) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = params.get(matcher.group(1));
            if (value == null) {
                return "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(Uri.encode(value)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
