// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the monitor feature with key 3. Its settings are not
// used by anything in the build, so none are read.
package com.cyratra.android.monitor;

public class TBUrlParamsChange extends TBSdkFeature {
    public static final int KEY = TBSdkFeatureType.URL_PARAMS;

    public TBUrlParamsChange() {
        super(KEY);
    }
}
