/*
 * Carries settings shared across screens: whether links are underlined and which color links use,
 * plus a toString that prints both.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlobalUIProperty {
    /**
     * Defaults to true, so links stay underlined unless a caller turns this off.
     */
    public boolean shouldShowLinkUnderline = true;
    public String linkColor;

    public void setShouldShowLinkUnderline(boolean shouldShowlinkUnderline) {
        this.shouldShowLinkUnderline = shouldShowlinkUnderline;
    }

    public boolean getShouldShowLinkUnderline() {
        return shouldShowLinkUnderline;
    }

    @NonNull
    @Override
    public String toString() {
        // Quotes linkColor in the output, which shows null when no color was set.
        return "OTGlobalUIProperty{" +
                "shouldShowlinkUnderline=" + shouldShowLinkUnderline +
                ", linkColor='" + linkColor + '\'' +
                '}';
    }

    public @Nullable String getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(@NonNull String linkColor) {
        this.linkColor = linkColor;
    }
}
