/*
 * Lists the stream kinds, including an UNKNOWN value.
 */
package com.solroria.adinsertion.exoplayer;

public enum StreamType {
    LIVE,
    FER,
    CLIP,
    DVR,
    MP3,
    UNKNOWN
}
