/*
 * Holds the values used to build an ad server call, in a Serializable object that only its nested
 * Builder can create through the private constructor. A caller starts from an empty Builder, whose
 * fields carry defaults, or from Builder(AdSettings), which copies every value of an existing
 * instance. The caller then chains with... setters that each return the same builder, and finishes
 * with build(), which passes every value positionally to the constructor. The object exposes
 * getters only, so its fields are not reassigned after build(). The companions list, though, is
 * held by reference and stays shared with the builder that produced it.
 */
package com.solroria.androidadinsertion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * These settings are used to create an ad server call.
 * In the builder, default settings can be configured.
 */
public class AdSettings implements Serializable {
    private String nwId;
    private String profileId;
    private String afid;
    private String sfid;
    private String assetId;
    private String csid;
    private String userId;
    private String chrContext;
    private String csidMobile;
    private String csidTablet;
    private String devicesPlatform;
    private String mvpd;
    private String addr;
    private String coordinates;
    private String globalSectionFormat;
    /**
     * Primitive, so unlike includeCompanions it can never be null; the Builder defaults it to
     * false.
     */
    private boolean shouldAddPlatformToCsid;

    //FOR CMAF
    private String profileIDCMAF;

    private String nielsenDeviceGroup;
    private String nielsenPlatform;
    private String nielsenAppId;
    private String device;
    private String deviceModel;
    private String mode;
    /**
     * Boxed Boolean, so a null can be stored, but getIncludeCompanions() unboxes it to a primitive
     * and throws NullPointerException in that case; the Builder defaults it to true.
     */
    private Boolean includeCompanions;
    /**
     * Held by reference: the list passed to the Builder is the same object stored here and
     * returned by getCompanions(), so edits made through any of them are visible to all.
     */
    private ArrayList<String> companions;

    //flags
    private String flagsLivePreroll;
    /**
     * Like flagsLivePreroll above, this and the four flag fields below start as null in the
     * Builder rather than an empty string, so readers must handle null unless the matching
     * withFlags... setter was called.
     */
    private String flagsLiveMidroll;
    private String flagsFERPreroll;
    private String flagsFERMidroll;
    private String flagsVODClipPreroll;
    private String flagsVODClipMidroll;

    /**
     * Private, so instances come only from Builder.build(). Arguments are positional and their
     * order is not the field order: csidMobile and csidTablet come before userId here. Any change
     * to this list must be mirrored in build(), or values land in the wrong fields with no
     * compiler error, since most are Strings.
     */
    private AdSettings(
            String nwId,
            String profileId,
            String afid,
            String sfid,
            String assetId,
            String csid,
            String csidMobile,
            String csidTablet,
            String userId,
            String chrContext,
            String devicesPlatform,
            String mvpd,
            String addr,
            String coordinates,
            String globalSectionFormat,
            boolean shouldAddPlatformToCsid,
            String profileIDCMAF,
            String nielsenDeviceGroup,
            String nielsenPlatform,
            String nielsenAppId,
            String device,
            String deviceModel,
            String mode,
            Boolean includeCompanions,
            ArrayList<String> companions,
            String flagsLivePreroll,
            String flagsLiveMidroll,
            String flagsFERPreroll,
            String flagsFERMidroll,
            String flagsVODClipPreroll,
            String flagsVODClipMidroll
    ) {
        this.nwId = nwId;
        this.profileId = profileId;
        this.afid = afid;
        this.sfid = sfid;
        this.assetId = assetId;
        this.csid = csid;
        this.userId = userId;
        this.chrContext = chrContext;
        this.csidMobile = csidMobile;
        this.csidTablet = csidTablet;
        this.devicesPlatform = devicesPlatform;
        this.mvpd = mvpd;
        this.addr = addr;
        this.coordinates = coordinates;
        this.globalSectionFormat = globalSectionFormat;
        this.shouldAddPlatformToCsid = shouldAddPlatformToCsid;
        this.profileIDCMAF = profileIDCMAF;
        this.nielsenDeviceGroup = nielsenDeviceGroup;
        this.nielsenPlatform = nielsenPlatform;
        this.nielsenAppId = nielsenAppId;
        this.device = device;
        this.deviceModel = deviceModel;
        this.mode = mode;
        this.includeCompanions = includeCompanions;
        this.companions = companions;
        this.flagsLivePreroll = flagsLivePreroll;
        this.flagsLiveMidroll = flagsLiveMidroll;
        this.flagsFERPreroll = flagsFERPreroll;
        this.flagsFERMidroll = flagsFERMidroll;
        this.flagsVODClipPreroll = flagsVODClipPreroll;
        this.flagsVODClipMidroll = flagsVODClipMidroll;
    }

    /**
     * Getters return the stored value as is with no fallback, so an empty string or null here
     * reflects exactly what the Builder held at build() time.
     */
    public String getNwId() {
        return nwId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileIDCMAF() { return profileIDCMAF; }

    public String getAfid() {
        return afid;
    }

    public String getSfid() {
        return sfid;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getCsid() {
        return csid;
    }

    public String getCsidMobile() {
        return csidMobile;
    }

    public String getCsidTablet() {
        return csidTablet;
    }

    public String getUserId() {
        return userId;
    }

    public String getChrContext() {
        return chrContext;
    }

    public String getDevicesPlatform() {
        return devicesPlatform;
    }

    public String getMvpd() {
        return mvpd;
    }

    public String getAddr() {
        return addr;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getGlobalSectionFormat() {
        return globalSectionFormat;
    }

    public boolean getShouldAddPlatformToCsid() {
        return shouldAddPlatformToCsid;
    }

    public String getNielsenDeviceGroup() {
        return nielsenDeviceGroup;
    }

    public String getNielsenPlatform() {
        return nielsenPlatform;
    }

    public String getNielsenAppId() {
        return nielsenAppId;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Unboxes includeCompanions; throws NullPointerException if the Builder was given
     * withIncludeCompanions(null).
     */
    public boolean getIncludeCompanions() {
        return includeCompanions;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * AdSettings and any Builder or other AdSettings sharing that list.
     */
    public ArrayList<String> getCompanions() {
        return companions;
    }

    public String getFlagsLivePreroll() {
        return flagsLivePreroll;
    }

    public String getFlagsLiveMidroll() {
        return flagsLiveMidroll;
    }

    public String getFlagsFERPreroll() {
        return flagsFERPreroll;
    }

    public String getFlagsFERMidroll() {
        return flagsFERMidroll;
    }

    public String getFlagsVODClipPreroll() {
        return flagsVODClipPreroll;
    }

    public String getFlagsVODClipMidroll() {
        return flagsVODClipMidroll;
    }

    /**
     * Mutable builder; each with... method sets one field and returns this for chaining, and a
     * later call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        /**
         * Empty-string defaults mean an unconfigured String setting is "" rather than null after
         * build(); the flag fields below are the exception.
         */
        private String nwId = "";
        private String profileId = "";
        private String profileIDCMAF = "";
        private String afid = "";
        private String sfid = "";
        private String assetId = "";
        private String csid = "";
        private String csidMobile = "";
        private String csidTablet = "";
        private String userId = "";
        private String chrContext = "";
        private String devicesPlatform = "";
        private String mvpd = "";
        private String addr = "";
        private String coordinates = "";
        private String globalSectionFormat = "";
        private boolean shouldAddPlatformToCsid = false;
        private String nielsenDeviceGroup = "";
        private String nielsenPlatform = "";
        private String nielsenAppId = "";
        private String device = "";
        private String deviceModel = "";
        private String mode = "";
        /**
         * Companions are included by default; withIncludeCompanions(false) turns this off without
         * clearing the list.
         */
        private Boolean includeCompanions = true;
        private String globalParameters = "";
        /**
         * A new list with one default companion entry is made per Builder instance, so builders
         * created with new Builder() don't share it; withCompanions replaces this whole list
         * rather than appending to it.
         */
        private ArrayList<String> companions = new ArrayList<String>(Arrays.asList(
                ";slid=bl_overlay&w=1280&h=720&ptgt=s&" +
                    "slau=FW%20Video-Brightline-Overlay&flag=+cmpn"));

        //flags
        private String flagsLivePreroll;
        /**
         * The flag fields have no initializer, so they stay null until their setters are called.
         */
        private String flagsLiveMidroll;
        private String flagsFERPreroll;
        private String flagsFERMidroll;
        private String flagsVODClipPreroll;
        private String flagsVODClipMidroll;

        /**
         * Starts from the field defaults declared above.
         */
        public Builder() {
        }

        /**
         * Seeds the builder from an existing instance so a few fields can be changed and a new
         * AdSettings built, leaving the source untouched apart from the shared companions list.
         * Values are copied through the getters, so the checks in withNwId and withProfileId are
         * not applied here.
         */
        public Builder(AdSettings adSettings) {
            nwId = adSettings.getNwId();
            profileId = adSettings.getProfileId();
            profileIDCMAF = adSettings.getProfileIDCMAF();
            afid = adSettings.getAfid();
            sfid = adSettings.getSfid();
            assetId = adSettings.getAssetId();
            csid = adSettings.getCsid();
            csidMobile = adSettings.getCsidMobile();
            csidTablet = adSettings.getCsidTablet();
            userId = adSettings.getUserId();
            chrContext = adSettings.getChrContext();
            devicesPlatform = adSettings.getDevicesPlatform();
            mvpd = adSettings.getMvpd();
            addr = adSettings.getAddr();
            coordinates = adSettings.getCoordinates();
            globalSectionFormat = adSettings.getGlobalSectionFormat();
            shouldAddPlatformToCsid = adSettings.getShouldAddPlatformToCsid();
            nielsenDeviceGroup = adSettings.getNielsenDeviceGroup();
            nielsenPlatform = adSettings.getNielsenPlatform();
            nielsenAppId = adSettings.getNielsenAppId();
            device = adSettings.getDevice();
            deviceModel = adSettings.getDeviceModel();
            mode = adSettings.getMode();
            // Calls the unboxing getter, so copying an instance whose includeCompanions is null
            // throws NullPointerException here.
            includeCompanions = adSettings.getIncludeCompanions();
            // Takes the same list object, not a copy; the new builder and the source AdSettings
            // share it.
            companions = adSettings.getCompanions();

            flagsLivePreroll = adSettings.getFlagsLivePreroll();
            flagsLiveMidroll = adSettings.getFlagsLiveMidroll();
            flagsFERPreroll = adSettings.getFlagsFERPreroll();
            flagsFERMidroll = adSettings.getFlagsFERMidroll();
            flagsVODClipPreroll = adSettings.getFlagsVODClipPreroll();
            flagsVODClipMidroll = adSettings.getFlagsVODClipMidroll();

        }

        /**
         * Rejects both null and the empty string with NullPointerException. The check runs only
         * when this setter is called: build() doesn't repeat it, so a builder that never calls
         * withNwId produces an instance whose network ID is the default empty string.
         */
        public Builder withNwId(String nwId) {
            if (nwId == null || nwId.isEmpty()) {
                throw new NullPointerException("Network ID must be provided to create ad settings");
            }
            this.nwId = nwId;
            return this;
        }

        /**
         * Same rule as withNwId: null or empty throws NullPointerException, and skipping the call
         * leaves the empty default in place.
         */
        public Builder withProfileId(String profileId) {
            if (profileId == null || profileId.isEmpty()) {
                throw new NullPointerException("Profile ID must be provided to create ad settings");
            }
            this.profileId = profileId;
            return this;
        }

        /**
         * This and every later setter store the value without checking it, so null or empty input
         * is accepted and replaces the default.
         */
        public Builder withProfileIDCMAF(String profileIDCMAF) {
            this.profileIDCMAF = profileIDCMAF;
            return this;
        }

        public Builder withAfid(String afid) {
            this.afid = afid;
            return this;
        }

        public Builder withSfid(String sfid) {
            this.sfid = sfid;
            return this;
        }

        public Builder withAssetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        public Builder withCsid(String csid) {
            this.csid = csid;
            return this;
        }

        public Builder withCsidMobile(String csidMobile) {
            this.csidMobile = csidMobile;
            return this;
        }

        public Builder withCsidTablet(String csidTablet) {
            this.csidTablet = csidTablet;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withChrContext(String chrContext) {
            this.chrContext = chrContext;
            return this;
        }

        public Builder withDevicesPlatform(String devicesPlatform) {
            this.devicesPlatform = devicesPlatform;
            return this;
        }

        public Builder withMvpd(String mvpd) {
            this.mvpd = mvpd;
            return this;
        }

        public Builder withAddr(String addr) {
            this.addr = addr;
            return this;
        }

        public Builder withCoordinates(String coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public Builder withGlobalSectionFormat(String globalSectionFormat) {
            this.globalSectionFormat = globalSectionFormat;
            return this;
        }

        public Builder withShouldAddPlatformToCsid(boolean shouldAddPlatformToCsid) {
            this.shouldAddPlatformToCsid = shouldAddPlatformToCsid;
            return this;
        }

        public Builder withNielsenDeviceGroup(String nielsenDeviceGroup) {
            this.nielsenDeviceGroup = nielsenDeviceGroup;
            return this;
        }

        public Builder withNielsenPlatform(String nielsenPlatform) {
            this.nielsenPlatform = nielsenPlatform;
            return this;
        }

        public Builder withNielsenAppId(String nielsenAppId) {
            this.nielsenAppId = nielsenAppId;
            return this;
        }

        public Builder withDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder withDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Accepts null because the parameter is boxed; the null is stored and fails only later,
         * when getIncludeCompanions() or Builder(AdSettings) unboxes it.
         */
        public Builder withIncludeCompanions(Boolean includeCompanions) {
            this.includeCompanions = includeCompanions;
            return this;
        }

        /**
         * Stores the given list by reference and drops the default entry; passing null stores
         * null.
         */
        public Builder withCompanions(ArrayList<String> companions) {
            this.companions = companions;
            return this;
        }

        public Builder withFlagsLivePreroll(String flagsLivePreroll) {
            this.flagsLivePreroll = flagsLivePreroll;
            return this;
        }

        public Builder withFlagsLiveMidroll(String flagsLiveMidroll) {
            this.flagsLiveMidroll = flagsLiveMidroll;
            return this;
        }

        public Builder withFlagsFERPreroll(String flagsFERPreroll) {
            this.flagsFERPreroll = flagsFERPreroll;
            return this;
        }

        public Builder withFlagsFERMidroll(String flagsFERMidroll) {
            this.flagsFERMidroll = flagsFERMidroll;
            return this;
        }

        public Builder withFlagsVODClipPreroll(String flagsVODClipPreroll) {
            this.flagsVODClipPreroll = flagsVODClipPreroll;
            return this;
        }

        public Builder withFlagsVODClipMidroll(String flagsVODClipMidroll) {
            this.flagsVODClipMidroll = flagsVODClipMidroll;
            return this;
        }

        /**
         * Creates a new AdSettings from the current values without validation. Can be called more
         * than once, but each result holds the same companions list as this builder, so later
         * changes to that list show up in every built instance.
         */
        public AdSettings build() {
            return new AdSettings(
                    nwId,
                    profileId,
                    afid,
                    sfid,
                    assetId,
                    csid,
                    csidMobile,
                    csidTablet,
                    userId,
                    chrContext,
                    devicesPlatform,
                    mvpd,
                    addr,
                    coordinates,
                    globalSectionFormat,
                    shouldAddPlatformToCsid,
                    profileIDCMAF,
                    nielsenDeviceGroup,
                    nielsenPlatform,
                    nielsenAppId,
                    device,
                    deviceModel,
                    mode,
                    includeCompanions,
                    companions,
                    flagsLivePreroll,
                    flagsLiveMidroll,
                    flagsFERPreroll,
                    flagsFERMidroll,
                    flagsVODClipPreroll,
                    flagsVODClipMidroll
            );
        }
    }
}
