/*
 * Holds one optional settings object per analytics integration, plus open-measurement settings,
 * each read and written through final accessors that store the reference as given with no
 * validation or copying.
 */
package com.calrara.streamsentrycore.config;

public final class AnalyticsConfig {

    /**
     * None of the five fields has an initializer, so a freshly constructed config has all of them
     * null and readers must check before use.
     */
    private AdobeAnalyticsConfig adobe;
    private ConvivaAnalyticsConfig conviva;

    private ComscoreAnalyticsConfig comscore;

    private NielsenAnalyticsConfig nielsen;

    private OpenMeasurementConfig openMeasurement;

    public final AdobeAnalyticsConfig getAdobe() {
        return adobe;
    }

    public final void setAdobe(AdobeAnalyticsConfig adobe) {
        this.adobe = adobe;
    }

    public final ConvivaAnalyticsConfig getConviva() {
        return conviva;
    }

    public final void setConviva(ConvivaAnalyticsConfig conviva) {
        this.conviva = conviva;
    }


    public final ComscoreAnalyticsConfig getComscore() {
        return comscore;
    }

    public final void setComscore(ComscoreAnalyticsConfig comscore) {
        this.comscore = comscore;
    }

    public final NielsenAnalyticsConfig getNielsen() {
        return nielsen;
    }

    public final void setNielsen(NielsenAnalyticsConfig nielsen) {
        this.nielsen = nielsen;
    }


    public final OpenMeasurementConfig getOpenMeasurement() {
        return openMeasurement;
    }

    public final void setOpenMeasurement(final OpenMeasurementConfig openMeasurement) {
        this.openMeasurement = openMeasurement;
    }

}
