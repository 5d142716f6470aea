// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the monitor feature with key 1. Its settings are not
// used by anything in the build, so none are read.
package com.cyratra.android.monitor;

public class TBMobileLoaderChange extends TBSdkFeature {
    public static final int KEY = TBSdkFeatureType.MOBILE_LOADER;

    public TBMobileLoaderChange() {
        super(KEY);
    }
}
