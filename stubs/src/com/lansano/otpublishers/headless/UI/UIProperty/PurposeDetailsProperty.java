// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class PurposeDetailsProperty {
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

    private String backButtonColor;

    public String getBackButtonColor() {
        return backButtonColor;
    }

    public void setBackButtonColor(String backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    private TextProperty groupTitleProperty;

    public TextProperty getGroupTitleProperty() {
        return groupTitleProperty;
    }

    public void setGroupTitleProperty(TextProperty groupTitleProperty) {
        this.groupTitleProperty = groupTitleProperty;
    }

    private TextProperty groupDescriptionProperty;

    public TextProperty getGroupDescriptionProperty() {
        return groupDescriptionProperty;
    }

    public void setGroupDescriptionProperty(TextProperty groupDescriptionProperty) {
        this.groupDescriptionProperty = groupDescriptionProperty;
    }

    private TextProperty groupDescriptionTextProperty;

    public TextProperty getGroupDescriptionTextProperty() {
        return groupDescriptionTextProperty;
    }

    public void setGroupDescriptionTextProperty(TextProperty groupDescriptionTextProperty) {
        this.groupDescriptionTextProperty = groupDescriptionTextProperty;
    }

    private TextProperty consentTitle;

    public TextProperty getConsentTitle() {
        return consentTitle;
    }

    public void setConsentTitle(TextProperty consentTitle) {
        this.consentTitle = consentTitle;
    }

    private TextProperty legitInterestTitle;

    public TextProperty getLegitInterestTitle() {
        return legitInterestTitle;
    }

    public void setLegitInterestTitle(TextProperty legitInterestTitle) {
        this.legitInterestTitle = legitInterestTitle;
    }

    private TextProperty purposesAlwaysActiveStatus;

    public TextProperty getPurposesAlwaysActiveStatus() {
        return purposesAlwaysActiveStatus;
    }

    public void setPurposesAlwaysActiveStatus(TextProperty purposesAlwaysActiveStatus) {
        this.purposesAlwaysActiveStatus = purposesAlwaysActiveStatus;
    }

    private DescriptionProperty vendorListLink;

    public DescriptionProperty getVendorListLink() {
        return vendorListLink;
    }

    public void setVendorListLink(DescriptionProperty vendorListLink) {
        this.vendorListLink = vendorListLink;
    }

    private DescriptionProperty sdkListLink;

    public DescriptionProperty getSdkListLink() {
        return sdkListLink;
    }

    public void setSdkListLink(DescriptionProperty sdkListLink) {
        this.sdkListLink = sdkListLink;
    }

    private DescriptionProperty fullLegalTextLink;

    public DescriptionProperty getFullLegalTextLink() {
        return fullLegalTextLink;
    }

    public void setFullLegalTextLink(DescriptionProperty fullLegalTextLink) {
        this.fullLegalTextLink = fullLegalTextLink;
    }
}
