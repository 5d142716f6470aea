/*
 * Converts between millisecond durations and "HH:MM:SS" text, and between ISO-like timestamps and
 * epoch milliseconds. Static parsing tries a fixed list of GMT patterns in order. The instance
 * method turns a stream of TIME tag lines into Dates.
 */
package com.solroria.androidadinsertion.util;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DateTimeParsingUtil {

    public static final SimpleDateFormat[] DATE_FORMATS = makeDateFormats();

    /**
     * Hours are total hours and are not wrapped at 24, while minutes and seconds are the
     * remainders within the hour and the minute. For example 3723000 ms gives 01:02:03.
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis)
                        - TimeUnit.HOURS
                        .toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Expects at least three colon-separated whole numbers. For example "01:02:03" gives 3600000 +
     * 120000 + 3000 = 3723000 ms. A fractional seconds part or fewer than three fields makes it
     * throw.
     */
    public static Long parseDuration(String duration) {
        String[] times = duration.split(":");

        return Long.parseLong(times[0]) * 1000 * 60 * 60
                + Long.parseLong(times[1]) * 1000 * 60
                + Long.parseLong(times[2]) * 1000;
    }

    public static SimpleDateFormat[] makeDateFormats(){
        // Order matters: DateFormat.parse(String) may stop before the end of the text, so the
        // whole-second pattern also accepts a value followed by 'Z'. The millisecond pattern
        // therefore has to be tried first.
        String[] formatStrings = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss'Z'"

        };
        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        SimpleDateFormat[] formats = new SimpleDateFormat[formatStrings.length];

        for(int i = 0; i < formatStrings.length; i++){
            formats[i] = new SimpleDateFormat(formatStrings[i]);
            formats[i].setTimeZone(timeZone);
        }

        return formats;
    }

    /**
     * Returns epoch milliseconds for the first pattern that parses, or logs and returns null when
     * none do.
     */
    public static Long parseDateTime(String timeString){


        for(SimpleDateFormat dateFormat : DATE_FORMATS){
            try {
                Date date = dateFormat.parse(timeString);
                return date.getTime();
            } catch (Exception e) {
                // try the next format
            }
        }

        Timber.e("Failed to parse date from %s", timeString);
        return null;
    }


    public Observable<Date> dateTimeTagParser(PublishSubject<String> publishSubject,
                                              Scheduler callbackThread) {
        return publishSubject.subscribeOn(callbackThread)
                        .map(string -> {
                            // Skips "TIME" plus the one separator character after it. For a
                            // "#EXT-X-PROGRAM-DATE-TIME:<value>" line, the first "TIME" is the one
                            // in "DATE-TIME", so only the value is left.
                            String timeString =
                                    string.substring(string.indexOf("TIME") + "TIME".length() + 1);
                            // A 'Z' with milliseconds selects the millisecond pattern; other
                            // values use the whole-second pattern, which ignores a trailing 'Z'.
                            SimpleDateFormat sdf = timeString.contains("Z") && timeString.contains(".") ?
                                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") :
                                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            // A new formatter is built for each emitted string, and a parse
                            // failure raises an error on the returned Observable.
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            return sdf.parse(timeString);
                        });
    }
}
