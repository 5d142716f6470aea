/*
 * Configures Glide to keep its disk cache in external cache storage. GlideUrl images are fetched
 * through an OkHttp client whose sockets come from TLSSocketFactory, and the app's ImageDataModel
 * loader is registered. If either registration throws, the base OkHttp module's registration runs
 * instead and the error is printed. The client is built lazily once and shared by every TLSFactory
 * made with the default argument.
 */
package com.cylara.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.cylara.network.TLSSocketFactory

import java.io.InputStream
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Call
import okhttp3.OkHttpClient

class GlideConfiguration : OkHttpGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(ExternalCacheDiskCacheFactory(context))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {
            // replace drops the loaders already registered for GlideUrl, so every GlideUrl request
            // goes through this client.
            registry.replace(GlideUrl::class.java, InputStream::class.java, GlideConfiguration.TLSFactory())
            registry.append(ImageDataModel::class.java, InputStream::class.java, NBCImageUrlLoader.Factory())
        } catch (e: Exception) {
            super.registerComponents(context, glide, registry)
            e.printStackTrace()
        }
    }
    /**
     * The default argument is evaluated on each construction but returns the cached client.
     */
    class TLSFactory(private val client: Call.Factory = getInternalClient()) : ModelLoaderFactory<GlideUrl, InputStream> {

        override fun build(
            multiFactory: MultiModelLoaderFactory
        ): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        override fun teardown() { }


        companion object {
            /**
             * Volatile makes a client built on one thread visible to others without taking the
             * lock.
             */
            @Volatile
            private var internalClient:Call.Factory? = null
            private fun getInternalClient(): Call.Factory {
                if(internalClient == null) {
                    // The second null check inside the lock stops two threads from each building a
                    // client. The lock is the OkHttpUrlLoader.Factory class object, shared with
                    // any other code that locks on it.
                    synchronized(OkHttpUrlLoader.Factory::class.java) {
                        if (internalClient == null) {
                            val builder = OkHttpClient.Builder()
                            // Initialising with a null KeyStore uses the platform's default trust
                            // store; first throws if no X509 trust manager is returned.
                            val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                                .apply { init(null as KeyStore?) }.trustManagers.first { it is X509TrustManager } as X509TrustManager
                            builder.sslSocketFactory(TLSSocketFactory(), trustManager)

                            internalClient = builder.build()
                        }
                    }
                }
                // Cannot be null here, since the client was just built or had been set earlier.
                return internalClient!!
            }
        }
    }
}
