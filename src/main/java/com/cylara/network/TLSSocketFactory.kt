/*
 * A socket factory that hands every socket creation to the platform's default TLS factory, then
 * adds TLS 1.1 and 1.2 to each resulting SSL socket's enabled protocols. Cipher suites are passed
 * straight through unchanged.
 */
package com.cylara.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * The platform's TLS socket factory with TLS 1.1 and 1.2 switched on for every socket it makes
 * (older Android versions support them but leave them off).
 */
class TLSSocketFactory : SSLSocketFactory() {
    /**
     * An SSLContext initialised with nulls uses the default key managers, trust managers and
     * random source.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket is returned untouched.
     */
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // Only versions the socket supports are added, since setEnabledProtocols rejects a
            // protocol the socket does not support.
            val wanted = listOf("TLSv1.1", "TLSv1.2").filter { it in socket.supportedProtocols }
            // Protocols already on stay on, and distinct stops a version being listed twice:
            // [TLSv1, TLSv1.2] plus [TLSv1.1, TLSv1.2] gives [TLSv1, TLSv1.2, TLSv1.1].
            socket.enabledProtocols = (socket.enabledProtocols.toList() + wanted).distinct().toTypedArray()
        }
        return socket
    }
}
