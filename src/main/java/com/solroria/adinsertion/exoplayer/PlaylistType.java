/*
 * Kinds of playable stream, with a mapping to a kind from the MIME type, or from the URL extension
 * when the MIME type is empty. Anything unmatched is UNKNOWN. HLS MIME types and .m3u8 URLs map to
 * CLIP, never to VOD or LIVE.
 */
package com.solroria.adinsertion.exoplayer;

public enum PlaylistType {
    VOD,
    EVENT,
    LIVE,
    UNKNOWN,
    CLIP,
    MP3,
    MP4;


    public static PlaylistType fromMimeType(String mimeType) {
        // With an empty url, an empty MIME type finds no extension and gives UNKNOWN.
        return fromMimeType(mimeType, "");
    }

    public static PlaylistType fromMimeType(String mimeType, String url) {
        PlaylistType result = UNKNOWN;
        // if mime type is "", then we will use the url to determine if this is an HLS, MP3 or MP4.
        if (mimeType.equals("")) {
            // The checks run in order using contains, so a URL holding both ".m3u8" and ".mp4" is
            // CLIP. A null mimeType or url throws a NullPointerException.
            if (url.contains(".m3u8")) {
                result = CLIP;
            } else if (url.contains(".mp3")) {
                result = MP3;
            } else if (url.contains(".mp4")) {
                result = MP4;
            }
        } else if (mimeType.equalsIgnoreCase("application/vnd.apple.mpegurl") || // m3u8
                mimeType.equalsIgnoreCase("application/x-mpegurl")) {
            result = CLIP;
        } else if (mimeType.equalsIgnoreCase("video/mpeg") || // MPEG1 or MPEG2
                mimeType.equalsIgnoreCase("application/mpeg") || // MPEG1 or MPEG2
                mimeType.equalsIgnoreCase("audio/x-mpeg-4") ||
                mimeType.equalsIgnoreCase("video/mp4") ||
                mimeType.equalsIgnoreCase("application/mp4")) {
            result = MP4;
        } else if (mimeType.equalsIgnoreCase("audio/mpeg") ||
                (mimeType.equalsIgnoreCase("audio/x-mpeg-3") ||
                        (mimeType.equalsIgnoreCase("audio/mp3") || mimeType.equalsIgnoreCase("application/mp3")))) {
            result = MP3;
        }

        return result;
    }
}
