// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class FontProperty {
    private String fontName;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    private String fontSize;

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    private int fontTextStyle;

    public int getFontTextStyle() {
        return fontTextStyle;
    }

    public void setFontTextStyle(int fontTextStyle) {
        this.fontTextStyle = fontTextStyle;
    }

    private String typeFaceKey;

    public String getTypeFaceKey() {
        return typeFaceKey;
    }

    public void setTypeFaceKey(String typeFaceKey) {
        this.typeFaceKey = typeFaceKey;
    }
}
