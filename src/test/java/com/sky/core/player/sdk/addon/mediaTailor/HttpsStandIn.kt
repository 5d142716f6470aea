/*
 * Runs an HTTPS server on the loopback address, using a key pair and a self-signed certificate
 * made at construction. It points the JVM's trust store properties at a temporary PKCS12 file that
 * holds that certificate. Property initializers run top to bottom, so the old property values are
 * saved before the init block overwrites them. close stops the server, puts those values back and
 * deletes the file. The file also holds respond, which the tests' handlers use to send a body with
 * a status.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames

/**
 * An https server on this machine answering with [handler]. The SDK builds MediaTailor's URLs as
 * https://<the configured host>, so the stand-in speaks https: its self-signed certificate for
 * 127.0.0.1 is what the JVM's trust store setting (javax.net.ssl.trustStore, read by each new
 * OkHttpClient) names until [close], which also brings back the previous setting.
 */
class HttpsStandIn(handler: (HttpExchange) -> Unit) : AutoCloseable {
    /**
     * A fresh 2048-bit RSA pair per instance. Its private half signs the certificate and goes into
     * the server's key store.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    @Suppress("DEPRECATION")
    private val certificate = org.bouncycastle.x509.X509V3CertificateGenerator().apply {
        setSerialNumber(BigInteger.ONE)
        setIssuerDN(X500Principal("CN=stand-in"))
        setSubjectDN(X500Principal("CN=stand-in"))
        // Valid from one minute before construction to one hour after it, so the certificate is
        // already valid when it is checked at once.
        setNotBefore(Date(System.currentTimeMillis() - 60_000))
        setNotAfter(Date(System.currentTimeMillis() + 3_600_000))
        setPublicKey(keys.public)
        setSignatureAlgorithm("SHA256withRSA")
        // The subject alternative name carries the IP address, which is what hostname checks match
        // for a URL whose host is 127.0.0.1.
        addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.iPAddress, "127.0.0.1")))
    }.generate(keys.private)
    /**
     * One password serves both the key store and the trust store file.
     */
    private val password = "stand-in".toCharArray()

    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val keyStore = KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry("stand-in", keys.private, password, arrayOf(certificate)) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, password) }.keyManagers
        // Null trust managers and a null random source leave the defaults to the TLS context.
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        // The root context sends every path to the handler.
        createContext("/", handler)
        start()
    }

    /** host:port, as the SSAI configuration names it. */
    val host = "127.0.0.1:${server.address.port}"

    private val trustStore = File.createTempFile("stand-in-trust", ".p12").apply {
        outputStream().use { KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("stand-in", certificate) }.store(it, password) }
    }
    private val settings = mapOf("javax.net.ssl.trustStore" to trustStore.path, "javax.net.ssl.trustStorePassword" to String(password), "javax.net.ssl.trustStoreType" to "PKCS12")
    /**
     * Read before init runs; a null entry means the property was not set.
     */
    private val previous = settings.keys.associateWith { System.getProperty(it) }

    init {
        settings.forEach { (key, value) -> System.setProperty(key, value) }
    }

    override fun close() {
        server.stop(0)
        // Properties that were unset before are cleared rather than set to null.
        previous.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        trustStore.delete()
    }
}

/** Answers [exchange] with [status] and [body]. */
fun respond(exchange: HttpExchange, body: ByteArray, status: Int = 200) {
    // The Content-Length is the body size, so exactly that many bytes must follow.
    exchange.sendResponseHeaders(status, body.size.toLong())
    exchange.responseBody.use { it.write(body) }
}
