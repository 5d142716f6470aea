/*
 * Walks parsed VAST ad trees (Ad, then InLine, Creatives, Creative, Linear, then MediaFiles or
 * VideoClicks) to pull out playlist URLs, click-through and click-tracking URLs, and linear
 * creatives. All methods are static and keep no state between calls. An ad without an InLine, or
 * an InLine without Creatives, adds nothing to the result. Null handling differs between methods:
 * the list-taking fetch and click methods return an empty result for a null list, and
 * fetchCreativeListFromAds returns null.
 */
package com.solroria.adinsertion.exoplayer.util;

import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.ClickThrough;
import com.solroria.androidadinsertion.model.vast.ClickTracking;
import com.solroria.androidadinsertion.model.vast.Creative;
import com.solroria.androidadinsertion.model.vast.Creatives;
import com.solroria.androidadinsertion.model.vast.InLine;
import com.solroria.androidadinsertion.model.vast.Linear;
import com.solroria.androidadinsertion.model.vast.MediaFile;
import com.solroria.androidadinsertion.model.vast.VideoClicks;
import com.solroria.androidadinsertion.model.vast.Wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class to extract some data from the VAST Ad data
 *
 */
public class AdContentUtils {

    /**
     * Collects the text of every media file containing ".m3u8" from the linear creatives of inline
     * ads, in document order, keeping duplicates. For example, media files "a.mp4" and "b.m3u8"
     * give ["b.m3u8"].
     */
    public static List<String> fetchAdUrls(final List<Ad> ads) {
        final List<String> urls = new LinkedList<String>();

        if (ads == null) {
            return urls;
        }

        // Only the last match is held here; the returned list comes from urls.
        String m3u8Url = "";
        for (Ad ad : ads) {
            final InLine inLine = ad.getInLine();
            if (inLine == null) {
                continue;
            }

            final Creatives creatives = inLine.getCreatives();
            if (creatives == null) {
                continue;
            }

            List<Creative> linearCreatives = creatives.getCreativeList();
            for (Creative creative : linearCreatives) {
                final Linear linear = creative.getLinear();
                if (linear == null) {
                    continue;
                }

                // getMediaFiles() and each media file's text are dereferenced directly, so a null
                // from either would throw a NullPointerException here.
                final List<MediaFile> mediaFileList = linear.getMediaFiles().getMediaFileList();
                if (mediaFileList.isEmpty()) {
                    continue;
                }

                for (MediaFile m : mediaFileList) {
                    final String mediaFileText = m.getText();
                    // This is a substring test, so ".m3u8" anywhere in the text counts, including
                    // inside a query string.
                    if (!mediaFileText.contains(".m3u8")) {
                        continue;
                    }

                    m3u8Url = mediaFileText;
                    urls.add(m3u8Url);
                }
            }
        }
        return urls;
    }

    /**
     * Collects the click through urls of the linear creatives of all inline ads.
     * Creatives without a linear, video clicks or click through are skipped.
     *
     * @param ads list of ads. Any ad contain creatives as a list.
     * @return list of click through urls.
     */
    public static List<String> fetchClickThroughUrls(final List<Ad> ads) {
        final List<String> clickTackingUrls = new LinkedList<String>();
        if (ads == null) {
            return clickTackingUrls;
        }

        for (Ad ad : ads) {

            final InLine inLine = ad.getInLine();
            if (inLine == null) {
                continue;
            }

            final Creatives creatives = inLine.getCreatives();
            if (creatives == null) {
                continue;
            }

            // The creative list is iterated directly, so a Creatives element must return a
            // non-null list.
            List<Creative> linearCreatives = creatives.getCreativeList();
            for (Creative creative : linearCreatives) {
                final Linear linear = creative.getLinear();
                if (linear == null) {
                    continue;
                }

                if (linear.getVideoClicks() != null) {

                    ClickThrough clickThrough = linear.getVideoClicks().getClickThrough();

                    if (clickThrough != null) {
                        String clickThroughUrl = clickThrough.getText();
                        clickTackingUrls.add(clickThroughUrl);
                    }
                }
            }
        }
        return clickTackingUrls;
    }

    /**
     * Returns the Linear objects themselves, in creative order. The result is empty when the ad
     * has no InLine or no Creatives. The ad must not be null.
     */
    public static List<Linear> getLinearsFromAd(Ad ad) {
        List<Linear> linearList = new ArrayList();
        if (ad.getInLine() != null &&
                ad.getInLine().getCreatives() != null) {
            for (Creative creative : ad.getInLine().getCreatives().getCreativeList()) {
                if (creative.getLinear() != null) {
                    linearList.add(creative.getLinear());
                }
            }
        }

        return linearList;
    }


    /**
     * Follows the same walk as fetchClickThroughUrls for a single ad, but any exception, including
     * a null ad, is logged and turned into an empty list.
     */
    public static List<String> getClickThroughUrlFromAd(Ad adToEvaluate) {
        try {
            List<String> linearList = new ArrayList();
            if (adToEvaluate.getInLine() != null &&
                    adToEvaluate.getInLine().getCreatives() != null) {
                for (Creative creative : adToEvaluate.getInLine().getCreatives().getCreativeList()) {
                    if (creative.getLinear() != null && creative.getLinear().getVideoClicks() != null) {
                        VideoClicks currentVideoClicks = creative.getLinear().getVideoClicks();
                        if (currentVideoClicks.getClickThrough() != null) {
                            linearList.add(currentVideoClicks.getClickThrough().getText());
                        }
                    }
                }
            }
            return linearList;
        } catch (Exception e) {
            Timber.e(e);
            return new ArrayList<>(0);
        }

    }

    /**
     * Maps each click-through URL to its click-tracking URL, for linears that have both. A
     * repeated click-through key keeps the last creative's value: creatives (x, t1) then (x, t2)
     * give {x: t2}. Iteration order of the HashMap is not document order.
     */
    public static HashMap<String, String> getClickTrackingUrls(final List<Ad> ads) {
        final HashMap<String, String> clickTackingUrls = new HashMap<>();
        if (ads == null) {
            return clickTackingUrls;
        }

        for (Ad ad : ads) {

            final InLine inLine = ad.getInLine();
            if (inLine == null) {
                continue;
            }

            final Creatives creatives = inLine.getCreatives();
            if (creatives == null) {
                continue;
            }

            List<Creative> linearCreatives = creatives.getCreativeList();
            for (Creative creative : linearCreatives) {
                final Linear linear = creative.getLinear();
                if (linear == null) {
                    continue;
                }

                if (linear.getVideoClicks() != null) {

                    ClickThrough clickThrough = linear.getVideoClicks().getClickThrough();
                    ClickTracking clickTracking = linear.getVideoClicks().getClickTracking();
                    if (clickThrough != null && clickTracking != null) {
                        clickTackingUrls.put(clickThrough.getText(), clickTracking.getText());
                    }
                }
            }
        }
        return clickTackingUrls;
    }


    /**
     * Requires an inline ad to have Creatives, because getCreatives() is dereferenced without a
     * check. An ad without an InLine yields an empty map.
     */
    public static HashMap<String, String> getClickTrackingUrlsFromAd(Ad adToEvaluate) {
        HashMap<String, String> linearList = new HashMap<>();
        if (adToEvaluate.getInLine() != null) {
            for (Creative creative : adToEvaluate.getInLine().getCreatives().getCreativeList()) {
                if (creative.getLinear() != null && creative.getLinear().getVideoClicks() != null) {
                    ClickThrough clickThrough = creative.getLinear().getVideoClicks().getClickThrough();
                    ClickTracking clickTracking = creative.getLinear().getVideoClicks().getClickTracking();
                    if (clickThrough != null && clickTracking != null) {
                        linearList.put(clickThrough.getText(), clickTracking.getText());
                    }
                }
            }
        }

        return linearList;
    }

    /**
     * wrapperList must be non-null. Only click-tracking texts are collected from wrapper linears,
     * in order, and creatives without VideoClicks or ClickTracking are skipped.
     */
    public static List<String> getWrapperClickTrackingUrls(final List<Wrapper> wrapperList) {
        final List<String> clickTackingUrls = new ArrayList<>();
        for (Wrapper wrapper : wrapperList) {
            if (wrapper.getCreatives() != null) {
                List<Creative> linearCreatives = wrapper.getCreatives().getCreativeList();
                for (Creative creative : linearCreatives) {
                    if (creative.getLinear() != null) {
                        final Linear linear = creative.getLinear();
                        if (linear.getVideoClicks() != null) {
                            ClickTracking clickTracking = linear.getVideoClicks().getClickTracking();
                            if (clickTracking != null) {
                                clickTackingUrls.add(clickTracking.getText());
                            }
                        }
                    }
                }
            }
        }
        return clickTackingUrls;
    }

    /**
     * Only the first ad is inspected. The method returns null, not an empty list, for a null or
     * empty input, a null first ad, or a first ad without InLine or Creatives.
     */
    public static List<Creative> fetchCreativeListFromAds(final List<Ad> ads) {
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            return null;
        }
        Ad ad = ads.get(0);
        if (ad.getInLine() != null && ad.getInLine().getCreatives() != null) {
            return ad.getInLine().getCreatives().getCreativeList();
        }
        return null;
    }

    /**
     * The lookup depends on Linear's equals and hashCode. An absent key returns null.
     */
    public static List<Wrapper> getWrapperList(Linear linear, HashMap<Linear, List<Wrapper>> wrappersDictionary) {
        if (wrappersDictionary.containsKey(linear)) {
            return wrappersDictionary.get(linear);
        }
        return null;
    }
}
