// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the widget view that shows the recommendations. Nothing in
// the build creates one yet; the listeners and TaboolaSerializable only name the type.
package com.cyratra.android;

import android.content.Context;
import android.widget.FrameLayout;

public class TaboolaWidget extends FrameLayout {
    public TaboolaWidget(Context context) {
        super(context);
    }
}
