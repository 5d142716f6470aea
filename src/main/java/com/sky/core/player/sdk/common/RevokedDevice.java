/*
 * One entry of the bundled revoked-device list (res/raw/known_revoked_devices.json, read with Gson by
 * findRevokedDevice in RevokedDevice.kt): the device pattern matched against the hardware id, the
 * hwId flag, and the DRM schemes revoked on that device.
 */
package com.sky.core.player.sdk.common;

public class RevokedDevice {
    public String device;
    public boolean hwId;
    public DrmSchemes drmSchemes;

    public static class DrmSchemes {
        public boolean widevine;
        public boolean playReady;
    }
}
