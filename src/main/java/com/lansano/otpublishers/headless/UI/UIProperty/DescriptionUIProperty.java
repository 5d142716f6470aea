/*
 * Holds display settings for one described block: a visibility flag, a name, plain and description
 * text, text styles for the title and description, and a primary and a secondary button style.
 * Every field is public and also has a plain getter and setter, so callers may use either. No
 * field has a default, so the object and string fields start as null and visible starts false
 * until a setter runs.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DescriptionUIProperty {
    /**
     * Starts false, so a new instance counts as hidden until setVisible(true) is called.
     */
    public boolean visible;
    public String name;
    public String description;
    public TextProperty titleProperty;
    public TextProperty descriptionProperty;
    public String text;
    public ButtonProperty primaryButtonProperty;
    public ButtonProperty secondaryButtonProperty;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned style also show in
     * this object.
     */
    public @NonNull ButtonProperty getPrimaryButtonProperty() {
        return primaryButtonProperty;
    }

    public @NonNull ButtonProperty getSecondaryButtonProperty() {
        return secondaryButtonProperty;
    }

    public @Nullable String getName() {
        return name;
    }

    public @NonNull TextProperty getTitleProperty() {
        return titleProperty;
    }

    public boolean getVisible() {
        return visible;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public void setTitleProperty(@NonNull TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    public @Nullable String getText() {
        return text;
    }

    public void setDescription(@NonNull String description) {
        this.description = description;
    }

    public @NonNull TextProperty getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setDescriptionProperty(@NonNull TextProperty descriptionProperty) {
        this.descriptionProperty = descriptionProperty;
    }

    public void setSecondaryButtonProperty(
            @NonNull ButtonProperty secondaryButtonProperty) {
        this.secondaryButtonProperty = secondaryButtonProperty;
    }

    public void setPrimaryButtonProperty(@NonNull ButtonProperty primaryButtonProperty) {
        this.primaryButtonProperty = primaryButtonProperty;
    }
}
