/*
 * Holds a logo's show flag, URL and size as raw strings and normalises the flag and URL only when
 * read.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LogoProperty {

    public String logoShow;

    public String logoUrl;

    /**
     * Height and width have no setters or getters, so they are assigned directly, and toString is
     * their only reader here.
     */
    public String logoHeight, logoWidth;

    public void setLogoShow(@NonNull String logoShow) {
        this.logoShow = logoShow;
    }

    public void setLogoUrl(@NonNull String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Nullable
    public String getLogoShow() {
        return logoShow;
    }

    @Nullable
    public String getLogoUrl() {
        if (logoUrl == null) {
            return logoUrl;
        }
        // A whitespace-only URL such as "  " yields null, but a non-blank URL comes back
        // untrimmed.
        return "".equalsIgnoreCase(logoUrl.trim()) ? null : logoUrl;
    }

    // The logo is shown unless the value is explicitly "false".
    public boolean isLogoShow() {
        // A null flag also counts as shown, because equalsIgnoreCase returns false for null.
        return !String.valueOf(false).equalsIgnoreCase(logoShow);
    }

    @Override
    @NonNull
    public String toString() {
        return "LogoProperty{" +
                "show='" + logoShow + '\'' +
                ", url='" + logoUrl + '\'' +
                ", height='" + logoHeight + '\'' +
                ", width='" + logoWidth + '\'' +
                '}';
    }

}
