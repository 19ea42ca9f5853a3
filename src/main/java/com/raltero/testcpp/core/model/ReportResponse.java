/*
 * Reply of the report endpoint as Gson reads it; only its "message" field is kept, and Gson sets
 * it by reflection.
 */
package com.raltero.testcpp.core.model;

import com.google.gson.annotations.SerializedName;

public class ReportResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
