package com.cylara.identity

import com.cylara.identity.configuration.RemoteConfigDataSourceCommon
import com.cylara.identity.network.responses.Profile
import com.russhwolf.settings.Settings
import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString
import java.util.UUID

class SharedSettingsHelper(
    private val encryptedSettings : Settings,
    private val unEncryptedSettings : Settings,
    private val remoteConfigDataSource : RemoteConfigDataSourceCommon
) {
    private val log = logger<SharedSettingsHelper>()

    /**
     * True until something stores FIRST_VISIT as true; a missing key counts as a first visit.
     */
    val firstVisit: Boolean = unEncryptedSettings.getBoolean("FIRST_VISIT", false).not()

    val firstVisitDate : Instant? = unEncryptedSettings.getStringOrNull("FIRST_VISIT_DATE")?.let {
        Instant.parse(it)
    }

    init {
        // A reinstall (or a first install) is settled before anything is read or written.
        checkKeychainIntegrity()
    }

    // Clears the encrypted store and restores its install key from the unencrypted one when they no longer match.
    private fun checkKeychainIntegrity() {
        try {
            if (isDataStale()) {
                log.d("Keychain data is stale. Resetting it.")
                encryptedSettings.clear()

                // Clearing the encrypted store also drops its install key, so it is copied back
                // here; otherwise the next read would find the data stale again and clear it every
                // time. A fresh install has no key yet: one is made and kept in both stores.
                unEncryptedSettings.getTypedValue<String>("INSTALL_KEY")?.let {
                    encryptedSettings.putValue("INSTALL_KEY", it)
                } ?: run {
                    val installKey = UUID.randomUUID().toString()
                    unEncryptedSettings.putValue("INSTALL_KEY", installKey)
                    encryptedSettings.putValue("INSTALL_KEY", installKey)
                }

                log.d("Successfully resetted keychain.")
            }
        } catch (e: Exception) {
            log.e("Reset Keychain", e)
        }
    }

    private inline fun <reified T : Any> getValue(key: String): T? {
        return try {
            encryptedSettings.getTypedValue<T>(key)
        }catch (e:Exception){
            log.e("Get encrypted value with key = $key", e)
            null
        }
    }

    private inline fun <reified T : Any> Settings.getTypedValue(key: String): T? {
        // Only the six primitive and String types are supported; any other type throws, which
        // getValue catches and turns into null.
        return when(T::class){
            String::class -> this.getStringOrNull(key) as T?
            Boolean::class -> this.getBooleanOrNull(key) as T?
            Int::class -> this.getIntOrNull(key) as T?
            Long::class -> this.getLongOrNull(key) as T?
            Float::class -> this.getFloatOrNull(key) as T?
            Double::class -> this.getDoubleOrNull(key) as T?
            else -> throw IllegalArgumentException("Invalid type!")
        }
    }

    /**
     * Generated once and kept in the encrypted store, so it changes whenever that store is cleared
     * as stale.
     */
    val deviceId : String = encryptedSettings.getStringOrNull("DEVICE_ID") ?: kotlin.run {
        val uuID = UUID.randomUUID().toString()
        encryptedSettings.putString("DEVICE_ID",uuID)
        uuID
    }

    var profile : Profile?
        get() = try {
            // Runs before every read so a mismatched encrypted store is wiped before its profile
            // is returned.
            checkKeychainIntegrity()
            val parseObj = getValue<String>("PROFILE")
            log.d("Getting profile: $parseObj")
            parseObj?.let {
                format.decodeFromStringOrNull<Profile>(it)
            }
        } catch (e: Exception) {
            log.e("Getting profile", e)
            null
        }
        set(value) {
            try {
                val profileStr = value?.let {
                    format.encodeToString(it)
                }

                log.d("Setting profile $profileStr")

                // The user id is written to the unencrypted store before the profile itself, so it
                // is cleared as well when the profile is set to null.
                unEncryptedSettings.putValue("USER_UUID", value?._id)

                profileStr?.let {
                    encryptedSettings.putString("PROFILE", it)
                } ?: run {
                    encryptedSettings.remove("PROFILE")
                }

            } catch (e: Exception) {
                log.e("Setting profile", e)
            }
        }


    fun setToken(token: String?) {
        try {
            token?.let {
                encryptedSettings.putString("TOKEN", it)
            } ?: run {
                encryptedSettings.remove("TOKEN")
            }
            // The authentication flag follows the token: a null token removes it and records
            // false.
            unEncryptedSettings.putBoolean("IS_AUTHENTICATED", token != null)
            // Records the current remote VPPA setting on every token change; shouldBypassVPPA is
            // its negation.
            unEncryptedSettings.putBoolean("VPPA_DISPLAYED", remoteConfigDataSource.isVPPAEnabled())
        } catch (e: Exception) {
            log.e("Setting token", e)
        }
    }

    val token: String?
        get() = try {
            checkKeychainIntegrity()
            getValue<String>("TOKEN")
        } catch (e: Exception) {
            log.e("Getting token", e)
            null
        }

    val isAuthenticated: Boolean
        get() = unEncryptedSettings.getBooleanOrNull("IS_AUTHENTICATED") ?: false

    val shouldBypassVPPA : Boolean
        get() = !unEncryptedSettings.getBoolean("VPPA_DISPLAYED", false)

    /**
     * A null value removes the key instead of storing anything.
     */
    private inline fun <reified T : Any> Settings.putValue(key : String, value : T?){
        if (value == null) {
            this.remove(key)
        } else {
            when (T::class) {
                String::class -> this.putString(key, value as String)
                Boolean::class -> this.putBoolean(key, value as Boolean)
                Int::class -> this.putInt(key, value as Int)
                Long::class -> this.putLong(key, value as Long)
                Float::class -> this.putFloat(key, value as Float)
                Double::class -> this.putDouble(key, value as Double)
                else -> throw IllegalArgumentException("Invalid type!")
            }
        }
    }

    // The data is stale when the encrypted install key is missing or differs from the unencrypted one.
    private fun isDataStale(): Boolean {
        return try {
            val encryptedKey = encryptedSettings.getTypedValue<String>("INSTALL_KEY")
            val unEncryptedKey = unEncryptedSettings.getTypedValue<String>("INSTALL_KEY")
            // A missing encrypted key is always stale, even when the unencrypted one is missing
            // too; the reset then gives both stores a new install key.
            encryptedKey == null || encryptedKey != unEncryptedKey
        } catch (e: Exception) {
            log.e("Getting isDataStale", e)
            // On a read error the data is treated as valid rather than wiped.
            false
        }
    }

    companion object
}
