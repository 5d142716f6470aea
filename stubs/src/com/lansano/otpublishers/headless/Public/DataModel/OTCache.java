// Stand-in for the consent SDK's cache description (com.lansano.otpublishers, an outside SDK that
// no registry serves): the data subject whose saved consent data a cache holds.
package com.lansano.otpublishers.headless.Public.DataModel;

import androidx.annotation.Nullable;

public class OTCache {
    @Nullable
    private final String dataSubjectIdentifier;

    private OTCache(@Nullable String dataSubjectIdentifier) {
        this.dataSubjectIdentifier = dataSubjectIdentifier;
    }

    @Nullable
    public String getDataSubjectIdentifier() {
        return dataSubjectIdentifier;
    }

    public static class OTCacheBuilder {
        @Nullable
        private String dataSubjectIdentifier;

        public static OTCacheBuilder newInstance() {
            return new OTCacheBuilder();
        }

        public OTCacheBuilder setDataSubjectIdentifier(@Nullable String dataSubjectIdentifier) {
            this.dataSubjectIdentifier = dataSubjectIdentifier;
            return this;
        }

        public OTCache build() {
            return new OTCache(dataSubjectIdentifier);
        }
    }
}
