/*
 * Declares the report endpoint as a Retrofit interface whose proxy ApiFactory creates.
 */
package com.raltero.testcpp.core.network;

import com.raltero.testcpp.core.model.ReportRequest;
import com.raltero.testcpp.core.model.ReportResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ReportApi {

    /**
     * POSTs to api/report, relative to the base URL, with JSON content headers, the caller's token
     * in a "token" header and the request serialized by Gson; nothing is sent until the returned
     * Call is executed or enqueued.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("api/report")
    Call<ReportResponse> submitReport(@Header("token") String token, @Body ReportRequest request);
}
