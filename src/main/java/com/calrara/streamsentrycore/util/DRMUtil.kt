/*
 * Builds a signed license URL. The stored drmKey is AES-decrypted with encKey, and the secret that
 * comes out signs the request time with HMAC-SHA256. constructLicenseAcquisitionUrl drives the
 * whole flow, so drmKey and encKey must be set before it is called; otherwise it returns an empty
 * URL. All four settings are mutable globals shared by every caller.
 */
package com.calrara.streamsentrycore.util

import android.util.Base64
import android.util.Log

import java.util.Formatter

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object DRMUtil {

    var drmKey: String = ""
    var encKey: String = ""

    var baseUrl: String =
        "https://drmproxy.example/drm-proxy/license/widevine"
    var device: String = "cnbcdevices"

    fun constructLicenseAcquisitionUrl(epochTime: Long = System.currentTimeMillis()): String {
        if (drmKey.isNullOrEmpty() || encKey.isNullOrEmpty()) {
            Log.e(
                "DRMUtil",
                "ERROR constructing license url, DRM key and/or encryption key are empty. Did you call SSController.setDRM()?"
            )
        }
        val authorityKey = decryptDRM(drmKey, encKey)
        // Unset keys, or keys that do not decrypt, leave no secret to sign with: no URL is built.
        if (authorityKey.isEmpty()) return ""
        val hash = generateHash(authorityKey, epochTime.toString())
        // The same epochTime goes into both the time parameter and the hash, so the server can
        // recompute the hash. For example, time 1234 signs the text 1234widevine.
        return "${baseUrl}?time=${epochTime}&hash=${hash}&device=${device}"
    }

    fun generateHash(secret: String, time: String): String {
        val dataString = time + "widevine"
        // create a binary encoded string from the given key
        val binaryKey = SecretKeySpec(secret.toByteArray(), "HmacSHA256")
        // create a new mac with the algorithm "HmacSHA256"
        val mac = Mac.getInstance(binaryKey.algorithm)
        // init the mac for use with the key
        mac.init(binaryKey)
        // create a raw hash for the data string
        val rawHmac = mac.doFinal(dataString.toByteArray())
        return toHexString(rawHmac)
    }

    private fun toHexString(bytes: ByteArray): String {
        val formatter = Formatter()
        for (b in bytes) {
            // Each byte becomes two lowercase hex digits, and negative bytes are shown unsigned:
            // 10 gives 0a and -1 gives ff. A 32-byte HMAC therefore yields 64 characters.
            formatter.format("%02x", b)
        }
        return formatter.toString()
    }

    fun decryptDRM(drmKey: String, encKey: String): String {
        try {
            val key = SecretKeySpec(encKey.toByteArray(Charsets.UTF_8), "AES")
            val iv = IvParameterSpec(ByteArray(16))
            // With NoPadding the Base64-decoded drmKey must be a multiple of 16 bytes long, and
            // encKey's UTF-8 bytes must be 16, 24 or 32 long. Any failure, including bad Base64,
            // is caught and gives an empty result. The decrypted bytes are returned as UTF-8 text
            // with no padding removed.
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, iv)
            val secretKey = cipher.doFinal(Base64.decode(drmKey, Base64.DEFAULT))
            return String(secretKey, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
