// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the monitor feature with key 6. Its settings are not
// used by anything in the build, so none are read.
package com.cyratra.android.monitor;

public class TBOnlineTemplateChange extends TBSdkFeature {
    public static final int KEY = TBSdkFeatureType.ONLINE_TEMPLATE;

    public TBOnlineTemplateChange() {
        super(KEY);
    }
}
