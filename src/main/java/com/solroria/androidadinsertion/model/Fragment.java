/*
 * Holds one media fragment as plain data: an array of tag strings, a relative URL, a duration and
 * a start time, each set independently with no validation. Two fragments are equal only when they
 * are of the same class and all four values match, and hashCode mixes the same four values so
 * equal fragments hash alike.
 */
package com.solroria.androidadinsertion.model;

import java.util.Arrays;

public class Fragment {
    private String[] tagList;
    private String relUrl;
    private Long duration;
    private Long startTime;

    public String[] getTagList() {
        return tagList;
    }

    /**
     * The array is stored as given, so later changes to its elements by the caller change this
     * fragment's equality and hash.
     */
    public void setTagList(String[] tagList) {
        this.tagList = tagList;
    }

    public String getRelUrl() {
        return relUrl;
    }

    public void setRelUrl(String relUrl) {
        this.relUrl = relUrl;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to a plain Fragment.
        if (o == null || Fragment.class != o.getClass()) return false;

        Fragment fragment = (Fragment) o;

        // Arrays.equals compares contents, so two distinct arrays with the same strings in the
        // same order match, and two null arrays match as well.
        if (!Arrays.equals(tagList, fragment.tagList)) return false;
        if (relUrl != null ? !relUrl.equals(fragment.relUrl) : fragment.relUrl != null)
            return false;
        if (duration != null ? !duration.equals(fragment.duration) : fragment.duration != null)
            return false;
        return startTime != null ? startTime.equals(fragment.startTime) : fragment.startTime == null;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array. Each later field is folded in with the 31
        // multiplier, and a null field counts as 0.
        int result = Arrays.hashCode(tagList);
        result = 31 * result + (relUrl != null ? relUrl.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        return result;
    }
}
