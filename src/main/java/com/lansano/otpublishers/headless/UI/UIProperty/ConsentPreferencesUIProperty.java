/*
 * Gathers how a consent preferences screen looks: title and description text styles, background,
 * title and link colors, a save-choices button style, a show flag kept as a string, and the list
 * of purpose models to render. The text, button and list fields start as new objects. The color
 * and show strings start null until set, which matches their nullable getters.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.UI.DataModels.ConsentPreferencesPurposeModel;

import java.util.ArrayList;

public class ConsentPreferencesUIProperty {
    public TextProperty titleTextProperty = new TextProperty();
    public TextProperty descriptionTextProperty = new TextProperty();
    public String backgroundColor;
    public ButtonProperty saveChoicesButtonProperty = new ButtonProperty();
    /**
     * Starts empty rather than null, so callers can iterate it before setPurposeModels runs. The
     * setter stores the caller's list by reference.
     */
    public ArrayList<ConsentPreferencesPurposeModel> purposeModels = new ArrayList<>();
    public String titleColor;
    /**
     * Kept as a string, not a boolean, so any value passed to setShow is stored unchanged.
     */
    public String show;
    public String linkColor;
    
    public void setTitleColor(@NonNull String titleColor) {
        this.titleColor = titleColor;
    }

    public void setLinkColor(@NonNull String linkColor) {
        this.linkColor = linkColor;
    }

    public void setShow(@NonNull String show) {
        this.show = show;
    }

    public @Nullable String getLinkColor() {
        return linkColor;
    }

    public @NonNull ButtonProperty getSaveChoicesButtonProperty() {
        return saveChoicesButtonProperty;
    }

    public @Nullable String getShow() {
        return show;
    }

    @Override
    public String toString() {
        // Calls toString directly on the three style objects, so those fields must be non-null
        // here. The purpose list prints through the list's own toString, and titleColor and
        // linkColor are left out.
        return "OTConsentPreferencesUIProperty{" +
                "show='" + show + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", titleTextProperty=" + titleTextProperty.toString() +
                ", descriptionTextProperty=" + descriptionTextProperty.toString() +
                ", saveChoicesButtonProperty=" + saveChoicesButtonProperty.toString() +
                ", otConsentPreferencesPurposeModelHashSet=" + purposeModels +
                '}';
    }

    public @NonNull TextProperty getDescriptionTextProperty() {
        return descriptionTextProperty;
    }

    public void setDescriptionTextProperty(
            @NonNull TextProperty descriptionTextProperty) {
        this.descriptionTextProperty = descriptionTextProperty;
    }

    public void setTitleTextProperty(@NonNull TextProperty titleTextProperty) {
        this.titleTextProperty = titleTextProperty;
    }

    public @Nullable String getTitleColor() {
        return titleColor;
    }

    public void setSaveChoicesButtonProperty(
            @NonNull ButtonProperty saveChoicesButtonProperty) {
        this.saveChoicesButtonProperty = saveChoicesButtonProperty;
    }

    public @NonNull TextProperty getTitleTextProperty() {
        return titleTextProperty;
    }

    public void setPurposeModels(@NonNull ArrayList<ConsentPreferencesPurposeModel> purposeModels) {
        this.purposeModels = purposeModels;
    }

    public @NonNull ArrayList<ConsentPreferencesPurposeModel> getPurposeModels() {
        return purposeModels;
    }
}
