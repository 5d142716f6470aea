package com.cylara.video.datastore;

import com.google.protobuf.MessageLiteOrBuilder;

/** What PlaybackState and its Builder have in common (protobuf-lite message view). */
public interface PlaybackStateOrBuilder extends MessageLiteOrBuilder {
}
