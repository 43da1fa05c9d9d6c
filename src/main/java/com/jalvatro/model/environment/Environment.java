/*
 * Holds one environment's settings as Gson reads them from JSON and writes them back: two site
 * domains, a geo API base, an IP base, a production flag, a display name and a checked flag. Each
 * JSON key equals its field name. The getters and setters read and write the fields directly, with
 * no validation.
 */
package com.jalvatro.model.environment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Environment {

    @SerializedName("webSiteDomain")
    @Expose
    private String webSiteDomain;
    @SerializedName("homeSiteDomain")
    @Expose
    private String homeSiteDomain;
    @SerializedName("baseGeoAPI")
    @Expose
    private String baseGeoAPI;
    @SerializedName("ipBase")
    @Expose
    private String ipBase;
    /**
     * Boxed, so it is null when the JSON lacks the key, and unboxing getIsProd would then throw.
     */
    @SerializedName("isProd")
    @Expose
    private Boolean isProd;
    /**
     * Stays false when Gson builds the object through the implicit no-argument constructor and the
     * JSON omits the key.
     */
    @SerializedName("isChecked")
    @Expose
    private Boolean isChecked = false;
    @SerializedName("name")
    @Expose
    private String name;

    public String getBaseGeoAPI() {
        return baseGeoAPI;
    }

    public String getHomeSiteDomain() {
        return homeSiteDomain;
    }

    public String getIpBase() {
        return ipBase;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public Boolean getIsProd() {
        return isProd;
    }

    public String getName() {
        return name;
    }

    public String getWebSiteDomain() {
        return webSiteDomain;
    }

    public void setBaseGeoAPI(String baseGeoAPI) {
        this.baseGeoAPI = baseGeoAPI;
    }

    public void setHomeSiteDomain(String homeSiteDomain) {
        this.homeSiteDomain = homeSiteDomain;
    }

    public void setIpBase(String ipBase) {
        this.ipBase = ipBase;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsProd(Boolean isProd) {
        this.isProd = isProd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebSiteDomain(String webSiteDomain) {
        this.webSiteDomain = webSiteDomain;
    }
}
