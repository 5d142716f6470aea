// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class DescriptionProperty {
    private TextProperty textProperty;

    public TextProperty getTextProperty() {
        return textProperty;
    }

    public void setTextProperty(TextProperty textProperty) {
        this.textProperty = textProperty;
    }
}
