/*
 * Measures how much of a view is on screen and reports view and screen rectangles as JSON in css
 * pixels. Sizes are converted from device pixels with the system display density, and
 * createRectJSON gives every rectangle the same key set.
 */
package com.cyratra.android.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibilityUtil {

    private static final String TAG = VisibilityUtil.class.getSimpleName();

    /**
     * Returns -1 when the view is not shown or no part of it is on screen, otherwise the visible
     * area as a whole percent. Example: a 100x200 view with a 100x50 visible rect gives 5000 *
     * 100.0 / 20000 = 25.
     */
    public static int getVisiblePercent(View view) {
        if (view.isShown()) {
            Rect rect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(rect);
            if (isVisible) {
                int visibleArea = rect.width() * rect.height();
                int totalViewArea = view.getWidth() * view.getHeight();
                int percent = (int) ((visibleArea * 100.0) / totalViewArea);
                Logger.d(TAG, "getVisiblePercent :: " + percent);
                return percent;
            }
        }
        return -1;
    }

    /**
     * Checks the view location on screen and size in css pixels
     *
     * @param view view to check
     * @return rect json of the given view
     */
    public static JSONObject getViewJsonRect(View view) {
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Each edge is converted on its own, so integer truncation can make the JSON width differ
        // by one from the converted view width.
        rect.right = convertToCssPixel(view.getWidth() + location[0]);
        rect.left = convertToCssPixel(location[0]);
        rect.top = convertToCssPixel(location[1]);
        rect.bottom = convertToCssPixel(location[1] + view.getHeight());
        return createRectJSON(rect);
    }

    /**
     * get the screen (device) size in css pixels
     *
     * @return rect json of the device screen
     */
    public static JSONObject getScreenJsonRect() {
        // Uses system resources, so this is the whole display in css pixels, with left and top
        // left at 0.
        int height = convertToCssPixel(Resources.getSystem().getDisplayMetrics().heightPixels);
        int width = convertToCssPixel(Resources.getSystem().getDisplayMetrics().widthPixels);
        Rect rect = new Rect();
        rect.bottom = height;
        rect.right = width;
        return createRectJSON(rect);
    }

    private static JSONObject createRectJSON(Rect rect) {
        try {
            JSONObject result = new JSONObject();
            result.put("bottom", rect.bottom);
            result.put("height", rect.height());
            result.put("left", rect.left);
            result.put("right", rect.right);
            result.put("top", rect.top);
            result.put("width", rect.width());
            result.put("x", rect.left);
            result.put("y", rect.top);
            return result;
        } catch (JSONException e) {
            // A failed put yields an empty object rather than a partly filled one.
            Logger.e(TAG, "createRectJSON :: " + e.toString());
            return new JSONObject();
        }
    }

    // css pixels are taken at 160 dpi
    public static int convertToCssPixel(int pixels) {
        // Integer math multiplies first, then truncates: 301 px at 480 dpi gives 48160 / 480 =
        // 100.
        return pixels * 160 / Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static int convertCssPixelToPixel(int cssPixels) {
        return cssPixels * Resources.getSystem().getDisplayMetrics().densityDpi / 160;
    }
}
