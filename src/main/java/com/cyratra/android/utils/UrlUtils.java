/*
 * Rewrites an image URL so the height and width size parameters before the file name carry the
 * requested values.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

public class UrlUtils {

    private static final String TAG = UrlUtils.class.getSimpleName();

    public static String replaceImageSizeInUrl(String originalUrl, int heightDp, int widthDp) {
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }
        String changedUrl;
        // Only the part before the last slash is edited. A null or empty URL, or one without any
        // slash, comes back unchanged.
        int lastIndexOfSlash = originalUrl.lastIndexOf("/");
        if (lastIndexOfSlash != -1) {
            String httpImagePart = originalUrl.substring(0, lastIndexOfSlash);
            String imageNamePart = originalUrl.substring(lastIndexOfSlash + 1);

            boolean didAddH = false;
            boolean didAddW = false;

            // We add it if the parameter ",h_" does not exist in the url
            if (!httpImagePart.contains("%2Ch_")) {
                didAddH = true;
                httpImagePart += "%2Ch_" + heightDp;
            }

            // We add it if the parameter ",w_" does not exist in the url
            if (!httpImagePart.contains("%2Cw_")) {
                didAddW = true;
                httpImagePart += "%2Cw_" + widthDp;
            }

            if (!didAddW){
                httpImagePart = httpImagePart.replaceFirst("%2Cw_\\d*", "%2Cw_" + widthDp);
            }
            if (!didAddH){
                httpImagePart = httpImagePart.replaceFirst("%2Ch_\\d*", "%2Ch_" + heightDp);
            }
            try {
                changedUrl = String.format("%s/%s", httpImagePart, imageNamePart);
            }
            catch (Exception e){
                Logger.e(TAG, "replaceImageSizeInUrl() : Unable to format final Url. Returning original image url: " + originalUrl);
                changedUrl = originalUrl;
            }
        } else {
            changedUrl = originalUrl;
        }
        return changedUrl;
    }
}
