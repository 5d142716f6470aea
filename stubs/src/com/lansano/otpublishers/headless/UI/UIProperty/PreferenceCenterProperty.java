// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class PreferenceCenterProperty {
    private DescriptionProperty policyLink;

    public DescriptionProperty getPolicyLink() {
        return policyLink;
    }

    public void setPolicyLink(DescriptionProperty policyLink) {
        this.policyLink = policyLink;
    }

    private DescriptionProperty vendorListLink;

    public DescriptionProperty getVendorListLink() {
        return vendorListLink;
    }

    public void setVendorListLink(DescriptionProperty vendorListLink) {
        this.vendorListLink = vendorListLink;
    }

    private TextProperty titleProperty;

    public TextProperty getTitleProperty() {
        return titleProperty;
    }

    public void setTitleProperty(TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    private TextProperty titleTextProperty;

    public TextProperty getTitleTextProperty() {
        return titleTextProperty;
    }

    public void setTitleTextProperty(TextProperty titleTextProperty) {
        this.titleTextProperty = titleTextProperty;
    }

    private TextProperty descriptionProperty;

    public TextProperty getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setDescriptionProperty(TextProperty descriptionProperty) {
        this.descriptionProperty = descriptionProperty;
    }

    private TextProperty purposesTitle;

    public TextProperty getPurposesTitle() {
        return purposesTitle;
    }

    public void setPurposesTitle(TextProperty purposesTitle) {
        this.purposesTitle = purposesTitle;
    }

    private TextProperty purposesAlwaysActiveStatus;

    public TextProperty getPurposesAlwaysActiveStatus() {
        return purposesAlwaysActiveStatus;
    }

    public void setPurposesAlwaysActiveStatus(TextProperty purposesAlwaysActiveStatus) {
        this.purposesAlwaysActiveStatus = purposesAlwaysActiveStatus;
    }

    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private String lineBreakColor;

    public String getLineBreakColor() {
        return lineBreakColor;
    }

    public void setLineBreakColor(String lineBreakColor) {
        this.lineBreakColor = lineBreakColor;
    }

    private String toggleThumbColorOn;

    public String getToggleThumbColorOn() {
        return toggleThumbColorOn;
    }

    public void setToggleThumbColorOn(String toggleThumbColorOn) {
        this.toggleThumbColorOn = toggleThumbColorOn;
    }

    private String toggleThumbColorOff;

    public String getToggleThumbColorOff() {
        return toggleThumbColorOff;
    }

    public void setToggleThumbColorOff(String toggleThumbColorOff) {
        this.toggleThumbColorOff = toggleThumbColorOff;
    }

    private String toggleTrackColor;

    public String getToggleTrackColor() {
        return toggleTrackColor;
    }

    public void setToggleTrackColor(String toggleTrackColor) {
        this.toggleTrackColor = toggleTrackColor;
    }

    private String rightChevronColor;

    public String getRightChevronColor() {
        return rightChevronColor;
    }

    public void setRightChevronColor(String rightChevronColor) {
        this.rightChevronColor = rightChevronColor;
    }

    private LogoProperty logoProperty;

    public LogoProperty getLogoProperty() {
        return logoProperty;
    }

    public void setLogoProperty(LogoProperty logoProperty) {
        this.logoProperty = logoProperty;
    }

    private CloseButtonProperty closeButtonProperty;

    public CloseButtonProperty getCloseButtonProperty() {
        return closeButtonProperty;
    }

    public void setCloseButtonProperty(CloseButtonProperty closeButtonProperty) {
        this.closeButtonProperty = closeButtonProperty;
    }

    private String backButtonColor;

    public String getBackButtonColor() {
        return backButtonColor;
    }

    public void setBackButtonColor(String backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    private ButtonProperty acceptAllButton;

    public ButtonProperty getAcceptAllButton() {
        return acceptAllButton;
    }

    public void setAcceptAllButton(ButtonProperty acceptAllButton) {
        this.acceptAllButton = acceptAllButton;
    }

    private ButtonProperty rejectAllButton;

    public ButtonProperty getRejectAllButton() {
        return rejectAllButton;
    }

    public void setRejectAllButton(ButtonProperty rejectAllButton) {
        this.rejectAllButton = rejectAllButton;
    }

    private ButtonProperty confirmMyChoiceButton;

    public ButtonProperty getConfirmMyChoiceButton() {
        return confirmMyChoiceButton;
    }

    public void setConfirmMyChoiceButton(ButtonProperty confirmMyChoiceButton) {
        this.confirmMyChoiceButton = confirmMyChoiceButton;
    }
}
