/*
 * Performs one uncached GET request with a 15 s connect timeout and a 10 s read timeout, and wraps
 * the start of the response body in a Result. A status of 400 or above, or any IOException,
 * becomes a failure. fetchInBackground runs fetchUrl on a new thread and discards both the result
 * and any exception.
 */
package com.ixdenor.analytics.mobile.util;

import com.ixdenor.analytics.mobile.nbx.base.functional.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpLoader {
    static Result<String> fetchUrl(String url) {
        InputStream inputStream = null;
        try {
            URL u = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // The body is never read for error statuses; any lower code goes on to read the
            // stream.
            if (urlConnection.getResponseCode() >= 400) {
                return Result.failure();
            }

            inputStream = urlConnection.getInputStream();
            return Result.success(readStream(inputStream));
        } catch (IOException e) {
            return Result.failure();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    // Reads until the stream ends or at least 1024 chars have been read.
    private static String readStream(InputStream inputStream) throws IOException {
        // Each read returns at most 256 chars, so the total can pass 1024 by up to 255: after 1000
        // chars, a full read gives 1256.
        char[] buffer = new char[256];
        int totalSize = 0;
        int bytesRead;
        StringBuilder stringBuilder = new StringBuilder();
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        do {
            bytesRead = reader.read(buffer, 0, buffer.length);
            if (bytesRead > 0) {
                totalSize += bytesRead;
                stringBuilder.append(buffer, 0, bytesRead);
            }
        } while ((bytesRead > 0) && (totalSize < 1024));

        return stringBuilder.toString();
    }

    /**
     * Fire-and-forget: the caller gets no result, and the catch keeps a runtime exception from
     * ending the thread abnormally.
     */
    static void fetchInBackground(final String url) {
        (new Thread() {
            @Override
            public void run() {
                try {
                    fetchUrl(url);
                } catch (Exception e) {
                    // swallow
                }
            }
        }).start();
    }
}
