/*
 * Carries a user feedback report as the JSON body of the report request. Each field is tied to a
 * fixed JSON key, snake_case where the Java name differs, and ReportRequest nests the whole object
 * under "data".
 */
package com.raltero.testcpp.core.model;

import com.google.gson.annotations.SerializedName;

public class Feedback {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("message")
    private String message;

    @SerializedName("os")
    private String os;

    /**
     * The annotations keep the wire names os_version and app_version even if the Java fields are
     * renamed.
     */
    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("app_version")
    private String appVersion;

    /**
     * With the default Gson that ApiFactory registers, fields left null are left out of the JSON.
     */
    @SerializedName("device")
    private String device;

    public String getAppVersion() {
        return appVersion;
    }

    public String getDevice() {
        return device;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
