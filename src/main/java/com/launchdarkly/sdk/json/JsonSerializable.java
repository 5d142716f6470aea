package com.launchdarkly.sdk.json;

/**
 * Marker interface for types that can be serialized to JSON.
 */
public interface JsonSerializable {}
