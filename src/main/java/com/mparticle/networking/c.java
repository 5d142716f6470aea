/*
 * Sends an optional body over a connection of type u and reacts to the reply code. a(b.b_2, u,
 * String, boolean) first installs the pinned socket factory from a(b.b_2) when a(), connection.h()
 * and !isPinningDisabledInDevelopment() all hold. It then writes the gzipped message and reads
 * the code unless ignoreResponse is set. Fields pinnedSocketFactory and badRequestLogged persist
 * across calls: the factory is built once and the 400 log fires once per instance.
 */
package com.mparticle.networking;

import android.content.SharedPreferences;

import com.mparticle.BuildConfig;
import com.mparticle.MParticle;
import com.mparticle.internal.Logger;
import com.mparticle.u;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Network connection that gzips request bodies and, where supported, pins connections to the
 * certificates configured for the endpoint's domain or to the default certificates.
 */
public class c extends a {
    // Whether a bad request (400) has already been logged
    private boolean badRequestLogged;
    // Socket factory trusting only the pinned certificates, built once
    private SSLSocketFactory pinnedSocketFactory;
    /**
     * Settings holder that supplies the NetworkOptions, read both for the development pinning
     * switch and for the per-endpoint domain certificates.
     */
    private com.mparticle.internal.b settings;

    c(com.mparticle.internal.b settings, SharedPreferences settingsPreferences) {
        super(settingsPreferences);
        this.settings = settings;
    }

    // Pinning is skipped in development when the network options disable it there
    private boolean isPinningDisabledInDevelopment() {
        NetworkOptions options = settings.F();
        // Outside the Development environment reported by b.t() this is always false, so this never
        // skips pinning there.
        return (com.mparticle.internal.b.t() == MParticle.Environment.Development
                && options.pinningDisabledInDevelopment);
    }

    @Override
    public u a(
            b.b_2 endpoint,
            u connection,
            String message,
            boolean ignoreResponse
    ) throws IOException {
        try {
            if (a()
                    && connection.h()
                    && !isPinningDisabledInDevelopment()) {
                try {
                    // Any exception from building or installing the factory aborts the request, so
                    // the body is never sent without pinning.
                    connection.a(a(endpoint));
                } catch (Exception e) {
                    // set up pinning failed
                    Logger.error("Failed to set up certificate pinning: " + e.getMessage());
                    throw new IOException("Failed to set up certificate pinning", e);
                }
            }
            if (null != message) {
                // A null message sends no body; closing in finally finishes the gzip trailer even
                // when write throws.
                OutputStream os = a(connection);
                try {
                    os.write(message.getBytes());
                } finally {
                    // closing flushes the buffers to the wire
                    os.close();
                }
            }

            if (!ignoreResponse) {
                int responseCode = connection.f();
                // badRequestLogged stays true afterwards, so only the first 400 seen by this
                // instance is logged.
                if (responseCode == 400 && !badRequestLogged) {
                    badRequestLogged = true;
                    Logger.error("Bad API request - is the correct API key and secret " +
                            "configured?");
                }

                // 503 and 429 pass the connection and endpoint to the inherited a(u, b.b_2),
                // except in builds where BuildConfig.MP_DEBUG is true.
                if ((responseCode == 503 || responseCode == 429) && !BuildConfig.MP_DEBUG) {
                    a(connection, endpoint);
                }
            }
            return connection;
        } catch (IOException e) {
            throw e;
        }
    }

    protected OutputStream a(u connection)
            throws IOException {
        // Compressed output is buffered before it reaches the stream from connection.c().
        return new GZIPOutputStream(new BufferedOutputStream(connection.c()));
    }

    /**
     * Override to return false if the default security configuration should be used.
     */
    boolean a() {
        return true;
    }

    protected SSLSocketFactory a(final b.b_2 endpoint) throws Exception {
        // The factory is built from the first endpoint passed in, and later calls reuse it even
        // for another endpoint.
        if (pinnedSocketFactory == null) {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream and password create an empty keystore, so only the certificates added
            // below are trusted.
            trusted.load(null, null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            DomainMapping domain = settings.F().getDomain(endpoint);
            // The endpoint's DomainMapping certificates are used when a mapping exists, otherwise
            // those from d.b(); a repeated alias overwrites the earlier entry.
            for (Certificate certObj : domain != null ? domain.getCertificates() : d.b()) {
                trusted.setCertificateEntry(certObj.getAlias(),
                        generateCertificate(cf, certObj.getCertificate()));
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(trusted);


            SSLContext context = SSLContext.getInstance("TLS");
            context.init(
                    /* No custom KeyManager required */
                    null,
                    /* Set up TrustManager to pin certificates */
                    tmf.getTrustManagers(),
                    /* Use the default secure source of entropy */
                    null);
            pinnedSocketFactory = context.getSocketFactory();
        }
        return pinnedSocketFactory;
    }

    private static java.security.cert.Certificate generateCertificate(CertificateFactory cf,
            String certString)
            throws IOException, CertificateException {
        // A malformed certificate string raises CertificateException, which reaches the catch
        // around a(endpoint) in the request method.
        InputStream caInput = new ByteArrayInputStream(certString.getBytes());
        try {
            return cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }
    }

}
