// Stand-in for the audience measurement SDK's configuration (com.torvetia.app.sdk, an outside SDK
// that no registry serves), read from the JSON the app hands to AppSdk. The real SDK finds its
// collection servers from the "sfcode" environment name; the stand-in knows no such servers, so
// only an "sfcode" that is itself an http(s) address names a collection server, and the
// configuration is valid for sending only then.
package com.torvetia.app.sdk;

import org.json.JSONObject;

class AppConfig {
    private final String appId;
    private final String collectionUrl;

    AppConfig(JSONObject config) {
        appId = config != null ? config.optString("appid", "") : "";
        String sfcode = config != null ? config.optString("sfcode", "") : "";
        collectionUrl = sfcode.startsWith("http://") || sfcode.startsWith("https://") ? sfcode : "";
    }

    boolean isValid() {
        return !appId.isEmpty() && !collectionUrl.isEmpty();
    }

    String getAppId() {
        return appId;
    }

    String getCollectionUrl() {
        return collectionUrl;
    }
}
