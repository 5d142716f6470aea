/*
 * Carries a playlist program-date-time tag line as an event, and exposes both the whole tag and
 * the date-time text that follows the tag prefix.
 */
package com.solroria.adinsertion.events;

public class StartDateTimeDefinedEvent {
    private final static String TAG_PREFIX = "#EXT-X-PROGRAM-DATE-TIME:";

    private StartDateTimeDefinedEvent(String startDateTime) {
        pdtTag = startDateTime;
    }

    public static StartDateTimeDefinedEvent createEvent(String startDateTime) {
        return new StartDateTimeDefinedEvent(startDateTime);
    }

    private final String pdtTag;

    public String getPdtTag() {
        return pdtTag;
    }

    public String getStartDateTime() {
        // Strips the prefix by its length alone, without checking that it is there. A tag shorter
        // than the prefix makes substring throw, and a null tag throws a NullPointerException.
        return pdtTag.substring(TAG_PREFIX.length());
    }

    @Override
    public String toString() {
        return String.format("%s: %s", StartDateTimeDefinedEvent.class.getSimpleName(), pdtTag == null ? "no StartDateTime set." : pdtTag);
    }
}
