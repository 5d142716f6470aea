/*
 * Wraps one text style. The field starts as a new TextProperty, so getTextProperty returns a
 * usable object before any setter runs.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;

public class UIPropertyHolder {
    public TextProperty textProperty = new TextProperty();

    public @NonNull TextProperty getTextProperty() {
        return textProperty;
    }

    public void setTextProperty(@NonNull TextProperty textProperty) {
        this.textProperty = textProperty;
    }
}
