/*
 * The privacy regimes whose consent details the caller passes to the addons, and the keys of
 * those details.
 */
package com.sky.core.player.addon.common.session

enum class DataProtectionScope {
    US_PRIVACY,
    GDPR;

    enum class DetailKey { USPrivacyKey, GDPRConsentStringKey, GPP, GPP_SID }
}
