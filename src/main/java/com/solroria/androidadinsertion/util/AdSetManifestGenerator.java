/*
 * Collects the HLS ad manifest URLs from a list of VAST Linear creatives into an AdSetManifest,
 * pairing each URL with its creative's duration text. parse() is the only non-private entry point:
 * it walks every non-null Linear, keeps MediaFiles whose text contains ".m3u8", and stores both
 * the URL list and a URL-to-duration map on the result. The private helpers fetch a manifest over
 * the shared OkHttpClient, follow the first absolute URL found in a manifest, and split a media
 * playlist into Fragment objects with millisecond durations.
 */
package com.solroria.androidadinsertion.util;

import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdSetManifest;
import com.solroria.androidadinsertion.model.Fragment;
import com.solroria.androidadinsertion.model.vast.Linear;
import com.solroria.androidadinsertion.model.vast.MediaFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AdSetManifestGenerator {
    private OkHttpClient okHttpClient;
    private final List<Linear> linears;
    private final AdCue adCue;

    public AdSetManifestGenerator(List<Linear> linears, AdCue adCue, OkHttpClient okHttpClient) {
        this.linears = linears;
        this.adCue = adCue;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Builds the manifest without any network access. Any exception thrown while reading the
     * Linears, such as a missing duration or media file list, is logged and turns the result into
     * Optional.ofNull().
     */
    public Optional<AdSetManifest> parse() {
        try {
            AdSetManifest adSetManifest = new AdSetManifest();

            List<MediaFile> hlsMediaFiles = new LinkedList<>();
            List<String> adSetManifests = new LinkedList<>();

            Map<String, String> manifestDurations = new HashMap<>();

            // A URL listed twice gets two entries in the URL list, but the duration map keeps only
            // the duration from the last Linear that listed it.
            for (Linear linear : linears) {
                if(linear == null) {
                    continue;
                }

                // How to handle this endpoint possibly specifying more than one MediaFile > HLS Ad Set Manifest ?
                String duration = linear.getDuration().getText(); //for now use the duration from the creative's linear


                for (MediaFile mediaFile : linear.getMediaFiles().getMediaFileList()) {

                    // Matching is a plain substring test, so a ".m3u8" anywhere in the text
                    // qualifies, including inside a query string.
                    if (mediaFile.getText().contains(".m3u8")) {
                        String manifestUrl = mediaFile.getText();
                        manifestDurations.put(manifestUrl, duration);
                        hlsMediaFiles.add(mediaFile);
                    }
                }
            }



            for(MediaFile mediaFile : hlsMediaFiles){
                adSetManifests.add(mediaFile.getText());
            }

            adSetManifest.setAdManifests(adSetManifests);
            adSetManifest.setManifestDurations(manifestDurations);

            return Optional.of(adSetManifest);

        } catch (Exception e) {
            Timber.e(e, "There was a problem parsing the ad set manifest");
        }

        return Optional.ofNull();
    }

    /*
     * Fetches the ad set manifest from the network
     */
    private String fetchManifestContents(MediaFile mediaFile) throws Exception {

        // Runs a blocking call on the calling thread and returns the whole response body as one
        // string.
        Request.Builder builder = new Request.Builder();
        builder.url(mediaFile.getText());
        Request request = builder.build();
        Response response = okHttpClient.newCall(request).execute();
        String responseString = response.body().string();
        response.body().close();
        return responseString;
    }

    /**
     * Picks the first manifest line that contains "http" and fetches it; no bitrate comparison
     * takes place. A failed status or a missing body raises IOException with the chosen URL in the
     * message.
     */
    private String fetchClosestBitrateStream(String manifest) throws IOException {


        InputStream targetStream = new ByteArrayInputStream(manifest.getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(targetStream));
        String currentLine;
        String str = null;
        boolean gotdata = false;

        // The gotdata test comes first so that no further readLine runs after a match; another
        // read would overwrite str with the next line or with null.
        while (!gotdata && (str = reader.readLine())!= null) {
            currentLine = str;
            if (currentLine.contains("http")) {
                gotdata = true;

            }

        }

        // With no matching line, str is null after the loop and an empty string is handed to the
        // request builder.
        if (str == null) {
            str = "";
        }

        Request.Builder builder = new Request.Builder();
        builder.url(str);
        Request request = builder.build();
        Response response = okHttpClient.newCall(request).execute();

        if(!response.isSuccessful() || response.body() == null){
            throw new IOException("Request for url is not successful: " + str);
        }

        String responseString = response.body().string();
        response.body().close();
        return responseString;

    }

    /**
     * Turns each EXTINF line into a new Fragment and gives it the URL of the next line that
     * contains "http". An http line before the first EXTINF line reaches setRelUrl while frag is
     * still null.
     */
    private List<Fragment> parseAdSetManifest(String manifest)
            throws IOException {
        List<Fragment> fragmentList = new LinkedList<Fragment>();
        Map<Fragment, Long> fragmentDurations = new HashMap<>();
        Fragment frag = null;

        InputStream is = new ByteArrayInputStream(manifest.getBytes());
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String content;
        while ((content = br.readLine()) != null) {
            String durationStr;
            if (content.contains("EXTINF")) {
                frag = new Fragment();
                // Skips the 8 characters of "#EXTINF:" and drops the last character, expected to
                // be the trailing comma. For example "#EXTINF:6.006," gives "6.006", which becomes
                // 6006 ms. A line with a title after the comma does not reduce to a number.
                durationStr = content.substring(8, content.length() - 1);
                Double dur = Double.parseDouble(durationStr) * 1000;
                Long durL = Math.round(dur);
                frag.setDuration(durL);
                fragmentList.add(frag);
                fragmentDurations.put(frag, durL);

            }
            if (content.contains("http")) {
                frag.setRelUrl(content);
            }
        }

        return fragmentList;
    }



}
