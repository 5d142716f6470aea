/*
 * Callback interface told whether a mode is now enabled or disabled, as one boolean.
 */
package com.sky.core.player.sdk.addon.externalDisplay;

public interface SamsungDexListener {
    void onSamsungDexEnabled(boolean enabled);
}
