/*
 * Holds ad settings as a plain mutable bean: every value is a String with a getter and setter and
 * no checks, so a key that was never set reads back as null. The Gson annotation on one field
 * shows it is filled from JSON, where Gson matches the other fields to keys of the same name. It
 * is Serializable and all its fields are Strings, so the whole object can be passed where Java
 * serialization is used.
 */
package com.solroria.adinsertion.exoplayer.model.v4;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
   Key/values for adSettings object
 */
public class AdSettingsFromLeap implements Serializable {

    /**
     * No field has a default, so an object built before parsing holds only nulls, and a partly
     * filled JSON object leaves the rest null.
     */
    private String adLevel;
    private String nwID;
    private String profileID;
    private String afid;
    private String sfid;
    private String assetId;
    private String csid;
    private String csidMobile;
    private String csidTablet;
    private String userId;
    private String chrContext;
    /**
     * The explicit name equals the field name, so Gson reads and writes the same key it would
     * without it; renaming the Java field would keep the JSON key unchanged only because of this
     * annotation.
     */
    @SerializedName("profileIDCMAF")
    private String profileIDCMAF;

    // nielsen audio metrics related info
    private String nielsenAppId;
    /**
     * The three audio-metrics values are independent fields; nothing here ties them together or
     * checks that all three are set.
     */
    private String nielsenDeviceGroup;
    private String nielsenPlatform;

    /**
     * These flags are kept as text rather than booleans, so a reader must parse them itself and
     * decide what null or an unexpected value means.
     */
    private String flagsLivePreroll;
    private String flagsLiveMidroll;
    private String flagsFERPreroll;
    private String flagsFERMidroll;
    private String flagsVODClipPreroll;
    private String flagsVODClipMidroll;

    /**
     * Getters return the stored reference as is and setters overwrite without validation, so an
     * empty string and null stay distinct values.
     */
    public String getAdLevel() {
        return adLevel;
    }

    public void setAdLevel(String adLevel) {
        this.adLevel = adLevel;
    }

    public String getNwID() {
        return nwID;
    }

    public void setNwID(String nwID) {
        this.nwID = nwID;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getSfid() {
        return sfid;
    }

    public void setSfid(String sfid) {
        this.sfid = sfid;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getCsidMobile() {
        return csidMobile;
    }

    public void setCsidMobile(String csidMobile) {
        this.csidMobile = csidMobile;
    }

    public String getCsidTablet() {
        return csidTablet;
    }

    public void setCsidTablet(String csidTablet) {
        this.csidTablet = csidTablet;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChrContext() {
        return chrContext;
    }

    public void setChrContext(String chrContext) {
        this.chrContext = chrContext;
    }

    public void setProfileIDCMAF(String profileIDCMAF){
        this.profileIDCMAF = profileIDCMAF;
    }

    public String getProfileIDCMAF(){
        return profileIDCMAF;
    }

    public String getNielsenDeviceGroup() {
        return nielsenDeviceGroup;
    }

    public void setNielsenDeviceGroup(String nielsenDeviceGroup) {
        this.nielsenDeviceGroup = nielsenDeviceGroup;
    }

    public String getNielsenPlatform() {
        return nielsenPlatform;
    }

    public void setNielsenPlatform(String nielsenPlatform) {
        this.nielsenPlatform = nielsenPlatform;
    }

    public String getNielsenAppId() {
        return nielsenAppId;
    }

    public void setNielsenAppId(String nielsenAppId) {
        this.nielsenAppId = nielsenAppId;
    }

    public String getFlagsLivePreroll() {
        return flagsLivePreroll;
    }

    public void setFlagsLivePreroll(String flagsLivePreroll) {
        this.flagsLivePreroll = flagsLivePreroll;
    }

    public String getFlagsLiveMidroll() {
        return flagsLiveMidroll;
    }

    public void setFlagsLiveMidroll(String flagsLiveMidroll) {
        this.flagsLiveMidroll = flagsLiveMidroll;
    }

    public String getFlagsFERPreroll() {
        return flagsFERPreroll;
    }

    public void setFlagsFERPreroll(String flagsFERPreroll) {
        this.flagsFERPreroll = flagsFERPreroll;
    }

    public String getFlagsFERMidroll() {
        return flagsFERMidroll;
    }

    public void setFlagsFERMidroll(String flagsFERMidroll) {
        this.flagsFERMidroll = flagsFERMidroll;
    }

    public String getFlagsVODClipPreroll() {
        return flagsVODClipPreroll;
    }

    public void setFlagsVODClipPreroll(String flagsVODClipPreroll) {
        this.flagsVODClipPreroll = flagsVODClipPreroll;
    }

    public String getFlagsVODClipMidroll() {
        return flagsVODClipMidroll;
    }

    public void setFlagsVODClipMidroll(String flagsVODClipMidroll) {
        this.flagsVODClipMidroll = flagsVODClipMidroll;
    }
}
