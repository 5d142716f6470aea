/*
 * Checks that a string is a well-formed URL with no surrounding whitespace.
 */
package com.sky.core.player.addon.common.internal.util;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.text.StringsKt;

public abstract class UrlUtilsKt {
    /**
     * Returns `true` only if [urlString] is non-null, parses as a URL and has no
     * leading or trailing whitespace.
     */
    public static final boolean isValidUrl(String urlString) {
        try {
            if (urlString != null) {
                // The URL object is discarded; only a MalformedURLException, such as one for a
                // missing protocol, matters.
                new URL(urlString);
                if (StringsKt.trim(urlString).toString().length() == urlString.length()) {
                    return true;
                }
            }
            return false;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
