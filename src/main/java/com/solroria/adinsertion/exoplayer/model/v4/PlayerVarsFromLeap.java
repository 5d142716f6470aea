/*
 * Holds player variables as a mutable Serializable bean: numeric-looking settings are kept as
 * Strings, ad settings are a nested AdSettingsFromLeap, and fragment schemas are a list of
 * FragSchema. The Gson annotations show it is filled from JSON, and because the class has an
 * implicit no-argument constructor, field initializers run before parsing.
 */
package com.solroria.adinsertion.exoplayer.model.v4;

import com.google.gson.annotations.SerializedName;
import com.solroria.androidadinsertion.model.leap.FragSchema;
import com.solroria.androidadinsertion.util.FragSchemaContainer;

import java.io.Serializable;
import java.util.List;

public class PlayerVarsFromLeap implements Serializable {

    private String notificationDuration;
    /**
     * Bitrates and buffer time are stored as text; converting them to numbers and handling null is
     * left to the caller.
     */
    private String maxBitrate;
    private String initialBitrate;
    private String bufferTime;
    private String authenticationType;
    private String cdnTokenService;
    @SerializedName("fragSchemas")
    private List<FragSchema> fragSchemas = FragSchemaContainer.Companion.getDEFAULT_FRAG_SCHEMA_LIST();
    /**
     * Nested object that stays null when the JSON carries no adSettings key.
     */
    private AdSettingsFromLeap adSettings;

    @SerializedName("application")
    private String application;

    public String getNotificationDuration() {
        return notificationDuration;
    }

    public void setNotificationDuration(String notificationDuration) {
        this.notificationDuration = notificationDuration;
    }

    public String getMaxBitrate() {
        return maxBitrate;
    }

    public void setMaxBitrate(String maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public String getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(String bufferTime) {
        this.bufferTime = bufferTime;
    }

    public String getInitialBitrate() {
        return initialBitrate;
    }

    public void setInitialBitrate(String initialBitrate) {
        this.initialBitrate = initialBitrate;
    }

    public AdSettingsFromLeap getAdSettings() {
        return adSettings;
    }

    public void setAdSettings(AdSettingsFromLeap adSettings) {
        this.adSettings = adSettings;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getCdnTokenService() {
        return cdnTokenService;
    }

    public void setCdnTokenService(String cdnTokenService) {
        this.cdnTokenService = cdnTokenService;
    }

    public void setFragSchemas(List<FragSchema> fragSchemas){
        this.fragSchemas = fragSchemas;
    }

    public List<FragSchema> getFragSchemas(){
        return fragSchemas;
    }

    public void setApplication(String application){
        this.application = application;
    }

    public String getApplication(){
        return application;
    }

}
