// Stand-in for the audience measurement SDK's event callback (com.torvetia.app.sdk, an outside SDK
// that no registry serves).
package com.torvetia.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestampUtc, int eventCode, String description);
}
