package com.cylara.video.datastore;

import com.google.protobuf.MessageLiteOrBuilder;

/** What PlaybackMarker and its Builder have in common (protobuf-lite message view). */
public interface PlaybackMarkerOrBuilder extends MessageLiteOrBuilder {
}
