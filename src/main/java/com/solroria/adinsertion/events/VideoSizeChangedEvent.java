/*
 * Event carrying a width and height, built through the static factory and printed by toString.
 */
package com.solroria.adinsertion.events;

public class VideoSizeChangedEvent {

    private int width;
    private int height;

    private VideoSizeChangedEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static VideoSizeChangedEvent createEvent(int width, int height) {
        return new VideoSizeChangedEvent(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // For a width of 1920 and a height of 1080, toString gives "VideoSizeChangedEvent: Width:
        // 1920, Height: 1080".
        String sizeString = String.format("Width: %s, Height: %s", width, height);
        return String.format("%s: %s", VideoSizeChangedEvent.class.getSimpleName(), sizeString);
    }
}
