// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class CloseButtonProperty {
    private ButtonProperty buttonProperty;

    public ButtonProperty getButtonProperty() {
        return buttonProperty;
    }

    public void setButtonProperty(ButtonProperty buttonProperty) {
        this.buttonProperty = buttonProperty;
    }

    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
