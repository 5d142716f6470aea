package com.solroria.androidadinsertion.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This will group the fragment lines from the given manifest. Each item in the group has at least
 * one  EXT tag, followed by a relative or absolute url.
 */
public class FragmentManifestGroupExtractor {

    /**
     * Group 1 captures consecutive #EXT lines and group 2 the next non-tag line; the trailing
     * whitespace means the final URL needs a line break after it.
     */
    private final String REGEX_FULL_MANIFEST = "((?:#EXT.*[\\s]*)+)[\\s]+(.*)[\\s]";

    private final String manifest;

    public FragmentManifestGroupExtractor(String manifest) {
        this.manifest = manifest;
    }

    public Flowable<String> lineGroups() {
        return Flowable.create(emitter -> {
            // This pattern will look for any tags contained in the manifest.
            // The line right after a tag is the relative url
            Pattern pattern = Pattern.compile(REGEX_FULL_MANIFEST);
            Matcher matcher = pattern.matcher(manifest);
            // group(1) - #EXT tags lines
            // group(2) - relative urls
            while (matcher.find()) {
                // Emits the whole match, tags and URL together, not the separate groups.
                emitter.onNext(matcher.group());
            }

            emitter.onComplete();

        }, BackpressureStrategy.BUFFER);
    }

}
