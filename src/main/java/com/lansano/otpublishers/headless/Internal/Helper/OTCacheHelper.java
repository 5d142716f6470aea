/*
 * Builds an OTCache holding the data subject identifier stored for the "OTT_DEFAULT_USER" profile,
 * read through ConsentPreferences.g(). Later it hands that identifier to OTCommonUtils.b to clear
 * cached data and returns whatever that call reports.
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Internal.OTCommonUtils;
import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences;
import com.lansano.otpublishers.headless.Public.DataModel.OTCache;

public class OTCacheHelper {

    @NonNull
    public OTCache createCache(@NonNull Context context) {
        OTCache.OTCacheBuilder builder = OTCache.OTCacheBuilder.newInstance();
        UserPreferences userPreferences = new UserPreferences(context, "OTT_DEFAULT_USER");
        ConsentPreferences consentPreferences = new ConsentPreferences(userPreferences);
        String dsId = consentPreferences.g();
        builder.setDataSubjectIdentifier(dsId);
        return builder.build();
    }

    /**
     * Only the identifier carried by otCache is used, so a cache built earlier still targets the
     * identifier read at that time, even if the stored one has since changed.
     */
    public boolean clearCacheData(@NonNull Context context, @NonNull OTCache otCache) {
        OTCommonUtils commonUtils = new OTCommonUtils();
        return commonUtils.b(context, otCache.getDataSubjectIdentifier());
    }
}
