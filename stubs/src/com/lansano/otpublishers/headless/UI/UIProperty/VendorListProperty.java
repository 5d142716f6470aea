// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class VendorListProperty {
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

    private String filterSelectionColor;

    public String getFilterSelectionColor() {
        return filterSelectionColor;
    }

    public void setFilterSelectionColor(String filterSelectionColor) {
        this.filterSelectionColor = filterSelectionColor;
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

    private SearchBarProperty searchBarProperty;

    public SearchBarProperty getSearchBarProperty() {
        return searchBarProperty;
    }

    public void setSearchBarProperty(SearchBarProperty searchBarProperty) {
        this.searchBarProperty = searchBarProperty;
    }

    private TextProperty filterNavText;

    public TextProperty getFilterNavText() {
        return filterNavText;
    }

    public void setFilterNavText(TextProperty filterNavText) {
        this.filterNavText = filterNavText;
    }

    private TextProperty titleProperty;

    public TextProperty getTitleProperty() {
        return titleProperty;
    }

    public void setTitleProperty(TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    private TextProperty allowAllToggleText;

    public TextProperty getAllowAllToggleText() {
        return allowAllToggleText;
    }

    public void setAllowAllToggleText(TextProperty allowAllToggleText) {
        this.allowAllToggleText = allowAllToggleText;
    }

    private TextProperty filterItemTitle;

    public TextProperty getFilterItemTitle() {
        return filterItemTitle;
    }

    public void setFilterItemTitle(TextProperty filterItemTitle) {
        this.filterItemTitle = filterItemTitle;
    }

    private String backButtonColor;

    public String getBackButtonColor() {
        return backButtonColor;
    }

    public void setBackButtonColor(String backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    private ButtonProperty confirmMyChoicesButton;

    public ButtonProperty getConfirmMyChoicesButton() {
        return confirmMyChoicesButton;
    }

    public void setConfirmMyChoicesButton(ButtonProperty confirmMyChoicesButton) {
        this.confirmMyChoicesButton = confirmMyChoicesButton;
    }

    private ButtonProperty applyFilterButton;

    public ButtonProperty getApplyFilterButton() {
        return applyFilterButton;
    }

    public void setApplyFilterButton(ButtonProperty applyFilterButton) {
        this.applyFilterButton = applyFilterButton;
    }

    private UIPropertyHolder pageHeaderProperty;

    public UIPropertyHolder getPageHeaderProperty() {
        return pageHeaderProperty;
    }

    public void setPageHeaderProperty(UIPropertyHolder pageHeaderProperty) {
        this.pageHeaderProperty = pageHeaderProperty;
    }
}
