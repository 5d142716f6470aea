/*
 * Serializable holder for one TaboolaWidget reference with a getter and setter; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.cyratra.android.utils;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

import java.io.Serializable;

@Keep
public class TaboolaSerializable implements Serializable {
    private TaboolaWidget taboolaWidget;

    public TaboolaWidget getTaboolaWidget() {
        return taboolaWidget;
    }

    public void setTaboolaWidget(TaboolaWidget taboolaWidget) {
        this.taboolaWidget = taboolaWidget;
    }
}
