/*
 * Reads a named file under a given path and returns its contents as a string.
 */
package com.sky.core.player.sdk.addon.openMeasurement.util;

public interface ResourceReader {
    String readFile(String path, String fileName);
}
