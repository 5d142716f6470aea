package com.cylara.video.datastore;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.util.Collections;
import java.util.Map;

/**
 * Protobuf-lite message mapping string keys to playback markers.
 */
public final class PlaybackState extends GeneratedMessageLite implements PlaybackStateOrBuilder {

    private static final PlaybackState DEFAULT_INSTANCE = new PlaybackState();
    private static volatile Parser PARSER;

    private MapFieldLite markers_ = MapFieldLite.emptyMapField();

    private PlaybackState() {
    }

    private MapFieldLite internalGetMarkers() {
        return markers_;
    }

    private MapFieldLite internalGetMutableMarkers() {
        if (!markers_.isMutable()) {
            markers_ = markers_.mutableCopy();
        }
        return markers_;
    }

    public Map getMarkersMap() {
        return Collections.unmodifiableMap(internalGetMarkers());
    }

    private Map getMutableMarkersMap() {
        return internalGetMutableMarkers();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PlaybackState();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "markers_",
                        MarkersDefaultEntryHolder.defaultEntry
                };
                return newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\u0001\0\0\u00012", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (PlaybackState.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static PlaybackState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PlaybackState.class, DEFAULT_INSTANCE);
    }

    private static final class MarkersDefaultEntryHolder {
        static final MapEntryLite defaultEntry =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        PlaybackMarker.getDefaultInstance());
    }

    public static final class Builder extends GeneratedMessageLite.Builder
            implements PlaybackStateOrBuilder {

        private Builder() {
            super(PlaybackState.DEFAULT_INSTANCE);
        }

        public Builder putMarkers(String key, PlaybackMarker value) {
            if (key == null || value == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            ((PlaybackState) instance).getMutableMarkersMap().put(key, value);
            return this;
        }
    }
}
