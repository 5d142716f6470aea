// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class FilterUIProperty {
    private TextProperty titleProperty;

    public TextProperty getTitleProperty() {
        return titleProperty;
    }

    public void setTitleProperty(TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    private TextProperty descriptionProperty;

    public TextProperty getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setDescriptionProperty(TextProperty descriptionProperty) {
        this.descriptionProperty = descriptionProperty;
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

    private String filterOnColor;

    public String getFilterOnColor() {
        return filterOnColor;
    }

    public void setFilterOnColor(String filterOnColor) {
        this.filterOnColor = filterOnColor;
    }

    private String filterOffColor;

    public String getFilterOffColor() {
        return filterOffColor;
    }

    public void setFilterOffColor(String filterOffColor) {
        this.filterOffColor = filterOffColor;
    }

    private SearchBarProperty searchBarProperty;

    public SearchBarProperty getSearchBarProperty() {
        return searchBarProperty;
    }

    public void setSearchBarProperty(SearchBarProperty searchBarProperty) {
        this.searchBarProperty = searchBarProperty;
    }

    private String selectionColor;

    public String getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(String selectionColor) {
        this.selectionColor = selectionColor;
    }

    private TextProperty navItem;

    public TextProperty getNavItem() {
        return navItem;
    }

    public void setNavItem(TextProperty navItem) {
        this.navItem = navItem;
    }

    private TextProperty sdkItem;

    public TextProperty getSdkItem() {
        return sdkItem;
    }

    public void setSdkItem(TextProperty sdkItem) {
        this.sdkItem = sdkItem;
    }

    private String backButtonColor;

    public String getBackButtonColor() {
        return backButtonColor;
    }

    public void setBackButtonColor(String backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    private ButtonProperty applyFilterButton;

    public ButtonProperty getApplyFilterButton() {
        return applyFilterButton;
    }

    public void setApplyFilterButton(ButtonProperty applyFilterButton) {
        this.applyFilterButton = applyFilterButton;
    }
}
