package com.cylara.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.cylara.network.TLSSocketFactory

import java.io.InputStream

import okhttp3.Call
import okhttp3.OkHttpClient

class GlideConfiguration : OkHttpGlideModule() {

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // Disk cache lives in external cache storage.
        builder?.setDiskCache(ExternalCacheDiskCacheFactory(context))
    }

    override fun registerComponents(context: Context?, glide: Glide) {
        // If the TLS loader can't be registered, the stock OkHttp module registration is used
        // instead.
        try {
            glide.register(GlideUrl::class.java, InputStream::class.java, GlideConfiguration.TLSFactory())
        } catch (e: Exception) {
            super.registerComponents(context, glide)
            e.printStackTrace()
        }
    }
    /**
     * By default every factory shares one client, built once on first use.
     */
    class TLSFactory(private val client: Call.Factory = getInternalClient()) : ModelLoaderFactory<GlideUrl, InputStream> {

        override fun build(
            context: Context,
            factories: GenericLoaderFactory
        ): ModelLoader<GlideUrl?, InputStream?> {
            return OkHttpUrlLoader(client)
        }

        override fun teardown() { }


        companion object {
            @Volatile
            private var internalClient:Call.Factory? = null
            private fun getInternalClient(): Call.Factory {
                // Double-checked locking; the volatile field makes the built client visible to
                // other threads.
                if(internalClient == null) {
                    synchronized(OkHttpUrlLoader.Factory::class.java) {
                        if (internalClient == null) {
                            val builder = OkHttpClient.Builder()
                            // Every Glide url request goes through TLSSocketFactory.
                            builder.sslSocketFactory(TLSSocketFactory())

                            internalClient = builder.build()
                        }
                    }
                }
                return internalClient!!
            }
        }
    }
}
