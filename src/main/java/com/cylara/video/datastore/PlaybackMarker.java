package com.cylara.video.datastore;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * Protobuf-lite message holding a playback position and the time it was last updated.
 */
public final class PlaybackMarker extends GeneratedMessageLite
        implements PlaybackMarkerOrBuilder {

    private static final PlaybackMarker DEFAULT_INSTANCE = new PlaybackMarker();
    private static volatile Parser PARSER;

    private long lastUpdated_;
    private double time_;

    private PlaybackMarker() {
    }

    public double getTime() {
        return time_;
    }

    private void setTime(double value) {
        time_ = value;
    }

    private void setLastUpdated(long value) {
        lastUpdated_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PlaybackMarker();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "time_",
                        "lastUpdated_"
                };
                return newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001"
                        + "\0\u0002\u0002", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (PlaybackMarker.class) {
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

    public static PlaybackMarker getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PlaybackMarker.class, DEFAULT_INSTANCE);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder
            implements PlaybackMarkerOrBuilder {

        private Builder() {
            super(PlaybackMarker.DEFAULT_INSTANCE);
        }

        public Builder setTime(double value) {
            copyOnWrite();
            ((PlaybackMarker) instance).setTime(value);
            return this;
        }

        public Builder setLastUpdated(long value) {
            copyOnWrite();
            ((PlaybackMarker) instance).setLastUpdated(value);
            return this;
        }
    }
}
