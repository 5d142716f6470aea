package com.solroria.adinsertion.exoplayer;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.reexoplayer2.C;
import com.google.android.reexoplayer2.drm.ExoMediaDrm;
import com.google.android.reexoplayer2.drm.MediaDrmCallback;
import com.google.android.reexoplayer2.upstream.DataSourceInputStream;
import com.google.android.reexoplayer2.upstream.DataSpec;
import com.google.android.reexoplayer2.upstream.HttpDataSource;
import com.google.android.reexoplayer2.util.Assertions;
import com.google.android.reexoplayer2.util.Util;
import com.solroria.androidadinsertion.model.PsshInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class DrmCallbackHandler implements MediaDrmCallback {
    /**
     * The maximum number of redirects to follow when executing a request.
     */
    private static final int MAX_MANUAL_REDIRECTS = 5;

    private HttpDataSource.Factory dataSourceFactory;
    private final String defaultLicenseUrl;
    private final boolean forceDefaultLicenseUrl;
    /**
     * Extra headers added to every key request. Every access synchronizes on this map.
     */
    private final Map<String, String> keyRequestProperties;
    private NbcTgsApiCaller apiCaller;

    public DrmCallbackHandler(HttpDataSource.Factory dataSourceFactory, String defaultLicenseUrl, boolean forceDefaultLicenseUrl, NbcTgsApiCaller apiCaller) {
        this.dataSourceFactory = dataSourceFactory;
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.keyRequestProperties = new HashMap<>();
        this.apiCaller = apiCaller;
    }

    /**
     * Returns the first value stored under the exact key "Location". It returns null when the
     * response has no headers or no such entry.
     */
    private static String getRedirectUrl(HttpDataSource.InvalidResponseCodeException exception) {
        Map<String, List<String>> headerFields = exception.headerFields;
        if (headerFields != null) {
            List<String> locationHeaders = headerFields.get("Location");
            if (locationHeaders != null && !locationHeaders.isEmpty()) {
                return locationHeaders.get(0);
            }
        }
        return null;
    }

    /**
     * POSTs data to url and reads the whole response body into a byte array. Request properties
     * are set once on the single data source, so they carry over to each redirected attempt.
     */
    private static byte[] executePost(HttpDataSource.Factory dataSourceFactory, String url, byte[] data,
                                      Map<String, String> requestProperties) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }
        // Manually follow 307/308 redirect responses.
        int manualRedirectCount = 0;
        while (true) {
            // A new DataSpec is built on each pass because url may now point to a redirect target.
            // A length of -1 reads to the end of the stream, and gzip is allowed.
            DataSpec dataSpec = new DataSpec(Uri.parse(url), data, 0, 0, -1, null,
                    DataSpec.FLAG_ALLOW_GZIP);
            DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
            try {
                return Util.toByteArray(inputStream);
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                String redirectUrl;
                // The post-increment lets the count check pass for counts 0 through 4, so at most
                // five redirects are followed and a sixth 307 rethrows. The assignment in the
                // condition runs only when the earlier tests pass. Any other status code, or a
                // redirect without a Location header, rethrows the original exception.
                if ((e.responseCode == 307 || e.responseCode == 308)
                        && manualRedirectCount++ < MAX_MANUAL_REDIRECTS
                        && (redirectUrl = getRedirectUrl(e)) != null) {
                    url = redirectUrl;
                    continue;
                }
                throw e;
            } finally {
                // Closes the stream after a success and before each retry or rethrow, ignoring any
                // error from the close.
                Util.closeQuietly(inputStream);
            }
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The provisioning data is decoded as UTF-8 and appended as a signedRequest query
        // parameter, and the POST body is empty. The "&" joiner expects the default URL to already
        // carry a query string.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        return executePost(dataSourceFactory, url, Util.EMPTY_BYTE_ARRAY, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getLicenseServerUrl();
        byte[] data = request.getData();
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the default URL.
        if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl;
        }
        Map<String, String> requestProperties = new HashMap<>();
        // PlayReady gets text/xml plus the SOAPAction header below, ClearKey gets
        // application/json, and any other scheme gets application/octet-stream.
        String contentType = C.PLAYREADY_UUID.equals(uuid) ? "text/xml"
                : (C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream");
        requestProperties.put("Content-Type", contentType);
        if (C.PLAYREADY_UUID.equals(uuid)) {
            requestProperties.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
        // The stored headers are copied in after the defaults, so a stored Content-Type replaces
        // the one chosen above.
        synchronized (keyRequestProperties) {
            requestProperties.putAll(keyRequestProperties);
        }
        // Every key request makes a blocking token call. A null or empty token leaves the header
        // out. Because the token is set after the stored headers, it replaces any stored
        // X-ISP-TOKEN.
        String token = apiCaller.requestToken();
        if (token != null && !token.isEmpty()) {
            requestProperties.put("X-ISP-TOKEN", token);
        }

        PsshInfo psshInfo = apiCaller.getPsshInfo();
        if (psshInfo != null) {
            // Example: a URL ending in /license with company id 42 becomes .../license/42/.
            // Without pssh info it becomes .../license/.
            url = url + "/" + psshInfo.getCompanyId() + "/";
        } else {
            url = url + "/";
            Timber.e("PsshInfo is null on a DRM asset. Playback may be unstable!");
        }

        return executePost(dataSourceFactory, url, data, requestProperties);
    }

    /**
     * Sets a header for key requests made through the callback.
     */
    public void setKeyRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    /**
     * Clears a header for key requests made through the callback.
     */
    public void clearKeyRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (keyRequestProperties) {
            keyRequestProperties.remove(name);
        }
    }

    /**
     * Clears all headers for key requests made through the callback.
     */
    public void clearAllKeyRequestProperties() {
        synchronized (keyRequestProperties) {
            keyRequestProperties.clear();
        }
    }

}
