/*
 * Fetches the text body of a URL with a blocking OkHttp call, implementing CdnSourceFetcher. The
 * client passed to the constructor is kept and reused for every fetch. Each request carries a
 * fixed User-Agent header, and the whole body comes back as a String. A non-2xx status or any I/O
 * failure reaches the caller as an unchecked RuntimeException.
 */
package com.solroria.adinsertion.exoplayer.multicdn;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientMultiCdnSourceFetcher implements CdnSourceFetcher {
	/*###########################################################################################
     * Instance variables
     *#########################################################################################*/
	private final OkHttpClient okHttpClient;

	/*###########################################################################################
	 * Constructors and Initialization
	 *#########################################################################################*/
	public OkHttpClientMultiCdnSourceFetcher(final OkHttpClient okHttpClient) {
		this.okHttpClient = okHttpClient;
	}


	/*###########################################################################################
	 * Interface Implementations
	 *#########################################################################################*/
	@Override
	public String fetchSource(final String url) {
		try {
			final Request.Builder builder = new Request.Builder();
			builder.url(url);
			String defaultUserAgent = "AndroidAdInsertionDemo/1.0 (Linux;Android 5.1.1) ExoPlayerLib/2.8.4";
			builder.addHeader("User-Agent", defaultUserAgent);
			// execute() is synchronous, so fetchSource blocks the calling thread until the
			// response arrives or the call fails.
			final Response response = okHttpClient.newCall(builder.build()).execute();
			if (response.isSuccessful()) {
				// The body is read fully into memory; on a non-successful status the response is
				// closed before throwing.
				String source = response.body().string();
				response.body().close();
				return source;
			}
			// Closing the response before throwing releases its connection, because no body is
			// read on this path.
			response.close();
			throw new RuntimeException("Error fetching CDN Source");
		} catch (Exception e) {
			// The RuntimeException thrown for a bad status is caught here too, so it reaches
			// callers wrapped once more as the cause of a new RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
