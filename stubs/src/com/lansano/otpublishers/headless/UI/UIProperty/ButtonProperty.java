// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class ButtonProperty {
    private String visible;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    private FontProperty fontProperty;

    public FontProperty getFontProperty() {
        return fontProperty;
    }

    public void setFontProperty(FontProperty fontProperty) {
        this.fontProperty = fontProperty;
    }

    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private String textColor;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    private String borderColor;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    private String borderWidth;

    public String getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = borderWidth;
    }

    private String borderRadius;

    public String getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(String borderRadius) {
        this.borderRadius = borderRadius;
    }
}
