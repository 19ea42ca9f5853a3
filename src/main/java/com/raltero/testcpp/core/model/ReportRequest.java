/*
 * Wraps a Feedback as the "data" object of the JSON body that ReportApi posts, giving {"data":
 * {...}}.
 */
package com.raltero.testcpp.core.model;

import com.google.gson.annotations.SerializedName;

public class ReportRequest {

    @SerializedName("data")
    private Feedback feedback;

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }
}
