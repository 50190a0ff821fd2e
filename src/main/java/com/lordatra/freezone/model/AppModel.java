/*
 * Gson-mapped data holder for one asset entry, with plain getters and setters over its fields.
 * Each field is tied to a JSON key through SerializedName, and most keys carry an "asset" prefix
 * that the Java names drop, for example "assetStoreUrl" to storeLink. The image, store and web
 * link getters turn a null field into "" and keep it, so callers get a non-null string from them.
 * The other getters return whatever Gson or a setter last stored, null included.
 */
package com.lordatra.freezone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppModel {

    /**
     * Expose only takes effect when Gson is built to require it; the SerializedName string, not
     * the field name, must match the JSON key.
     */
    @Expose
    @SerializedName("assetId")
    private String appId;
    @Expose
    @SerializedName("assetCategory")
    private String category;
    @Expose
    @SerializedName("assetTitle")
    private String assetTitle;
    @Expose
    @SerializedName("assetName")
    private String name;
    @Expose
    @SerializedName("assetType")
    private String type;
    /**
     * Starts as an empty list, so a model built with new, or parsed from JSON without this key,
     * returns an empty list rather than null.
     */
    @Expose
    @SerializedName("extraServices")
    private List<String> extraServices = new ArrayList<String>();
    @Expose
    @SerializedName("depId")
    private String depId;
    @Expose
    @SerializedName("assetStoreUrl")
    private String storeLink;
    @Expose
    @SerializedName("assetWebUrl")
    private String webLink;

    @Expose
    @SerializedName("assetParentName")
    private String parentName;
    @Expose
    @SerializedName("assetParentId")
    private String parentAppId;
    @Expose
    @SerializedName("assetTiming")
    private String assetTiming;
    @Expose
    @SerializedName("assetIconUrl")
    private String imageLink;
    @Expose
    @SerializedName("fupType")
    private String fupType;
    @Expose
    @SerializedName("fupLimit")
    private String fupLimit;
    /**
     * A primitive, so a missing key or a model never filled leaves it false.
     */
    @Expose
    @SerializedName("disableGmsService")
    private boolean disableGmsService;

    @Expose
    @SerializedName("assetIdOrg")
    private String appIdOrg=null;

    public String getAppId() {
        return appId;
    }

    public String getAppIdOrg() {
        return appIdOrg;
    }

    public String getAssetTiming() {
        return assetTiming;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    public String getCategory() {
        return category;
    }

    public String getDepId() {
        return depId;
    }
    public List<String> getExtraServices() {
        return extraServices;
    }

    public String getFupLimit() {
        return fupLimit;
    }

    public String getFupType() {
        return fupType;
    }

    /**
     * Replaces null with "" and stores it, so reading also writes the field; after
     * setImageLink(null) the next call again yields "".
     */
    public String getImageLink() {
        if(null==imageLink) { imageLink = ""; }
        return imageLink;
    }

    public String getName() {
        return name;
    }

    public String getParentAppId() {
        return parentAppId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Same null-to-"" rule as getImageLink, applied to the store link.
     */
    public String getStoreLink() {
        if(null==storeLink) { storeLink = ""; }
        return storeLink;
    }

    public String getType() {
        return type;
    }

    /**
     * Same null-to-"" rule, so a missing "assetWebUrl" reads as an empty string.
     */
    public String getWebLink() {
        if(null== webLink) { webLink = ""; }
        return webLink;
    }

    /**
     * The name differs from the field; it returns the "disableGmsService" flag unchanged.
     */
    public boolean isGmsServiceDisable() {
       return disableGmsService;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppIdOrg(String appIdOrg) {
        this.appIdOrg = appIdOrg;
    }

    public void setAssetTiming(String assetTiming) {
        this.assetTiming = assetTiming;
    }

    public void setAssetTitle(String assetTitle) {
        this.assetTitle = assetTitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setDisableGmsService(boolean disableGmsService) {
        this.disableGmsService = disableGmsService;
    }

    /**
     * Stores the caller's reference as given, so later changes to that list show here, and null is
     * accepted.
     */
    public void setExtraServices(List<String> extraServices) {
        this.extraServices = extraServices;
    }

    public void setFupLimit(String fupLimit) {
        this.fupLimit = fupLimit;
    }

    public void setFupType(String fupType) {
        this.fupType = fupType;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentAppId(String parentAppId) {
        this.parentAppId = parentAppId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
