/*
 * Holds ten nullable String values in a bean shape: a no-argument constructor plus a getter and
 * setter per field. equals and hashCode are both defined over all ten fields, so two instances
 * holding the same values compare equal and hash alike.
 */
package com.solroria.androidadinsertion.model;

public class Auditude {
    private String zoneID;
    private String domain;
    private String serverURL;
    private String nwID;
    private String profileID;
    private String afid;
    private String sfid;
    private String assetIDType;
    private String userId;
    private String chrcontext;

    /**
     * Leaves every field null; values are filled in afterwards through the setters.
     */
    public Auditude() {
    }

    public String getZoneID() {
        return zoneID;
    }

    /**
     * Setters change fields that equals and hashCode read, so changing one while the object sits
     * in a HashSet or serves as a HashMap key makes it unreachable there.
     */
    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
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

    public String getAssetIDType() {
        return assetIDType;
    }

    public void setAssetIDType(String assetIDType) {
        this.assetIDType = assetIDType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChrcontext() {
        return chrcontext;
    }

    public void setChrcontext(String chrcontext) {
        this.chrcontext = chrcontext;
    }

    /**
     * Compares all ten fields in declaration order and returns false at the first difference; two
     * nulls count as equal, and a null never equals a non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of any subclass never equals an Auditude
        // even with identical fields, which keeps equals symmetric.
        if (o == null || Auditude.class != o.getClass()) return false;

        Auditude auditude = (Auditude) o;

        if (zoneID != null ? !zoneID.equals(auditude.zoneID) : auditude.zoneID != null)
            return false;
        if (domain != null ? !domain.equals(auditude.domain) : auditude.domain != null)
            return false;
        if (serverURL != null ? !serverURL.equals(auditude.serverURL) : auditude.serverURL != null)
            return false;
        if (nwID != null ? !nwID.equals(auditude.nwID) : auditude.nwID != null) return false;
        if (profileID != null ? !profileID.equals(auditude.profileID) : auditude.profileID != null)
            return false;
        if (afid != null ? !afid.equals(auditude.afid) : auditude.afid != null) return false;
        if (sfid != null ? !sfid.equals(auditude.sfid) : auditude.sfid != null) return false;
        if (assetIDType != null ? !assetIDType.equals(auditude.assetIDType) : auditude.assetIDType != null)
            return false;
        if (userId != null ? !userId.equals(auditude.userId) : auditude.userId != null)
            return false;
        return chrcontext != null ? chrcontext.equals(auditude.chrcontext) : auditude.chrcontext == null;

    }

    /**
     * Combines the same ten fields as equals, so equal objects get equal hashes; each null
     * contributes 0. Example: with only userId set to "a" (hash 97), the result is 97 at userId
     * and then 97 * 31 = 3007 after chrcontext; int arithmetic wraps on overflow when earlier
     * fields are set.
     */
    @Override
    public int hashCode() {
        int result = zoneID != null ? zoneID.hashCode() : 0;
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (serverURL != null ? serverURL.hashCode() : 0);
        result = 31 * result + (nwID != null ? nwID.hashCode() : 0);
        result = 31 * result + (profileID != null ? profileID.hashCode() : 0);
        result = 31 * result + (afid != null ? afid.hashCode() : 0);
        result = 31 * result + (sfid != null ? sfid.hashCode() : 0);
        result = 31 * result + (assetIDType != null ? assetIDType.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (chrcontext != null ? chrcontext.hashCode() : 0);
        return result;
    }
}
