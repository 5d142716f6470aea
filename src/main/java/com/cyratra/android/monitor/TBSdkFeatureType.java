/*
 * Compile-time annotation listing the feature keys; each value must equal the KEY of the matching
 * TBSdkFeature subclass.
 */
package com.cyratra.android.monitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TBSdkFeatureType {
    int AUTHENTICATION = 0;
    int MOBILE_LOADER = 1;
    int MONITOR_SUSPEND = 2;
    int URL_PARAMS = 3;
    int NETWORK_MONITORING = 4;
    int SIM_CODE = 5;
    int ONLINE_TEMPLATE = 6;
    int WIDGET_LAYOUT_PARAMS = 7;
}
