/*
 * Sends a user feedback report to a remote service and reports the outcome back through a Handler.
 * run builds a Feedback from the name, email and message plus the device's OS release,
 * manufacturer and model, wraps it in a ReportRequest, and makes a blocking Retrofit call. Because
 * Android forbids network calls on the main thread, the task has to run elsewhere. The outcome is
 * posted to the handler as a FeedbackResultNotifier, which then calls onComplete or onError on the
 * callback.
 */
package com.raltero.testcpp.data.task;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.core.model.Feedback;
import com.raltero.testcpp.core.model.ReportRequest;
import com.raltero.testcpp.core.model.ReportResponse;
import com.raltero.testcpp.core.network.ApiFactory;
import com.raltero.testcpp.core.network.ReportApi;

import retrofit2.Response;

import java.io.IOException;

public class PostFeedbackTask implements Runnable {
    /**
     * May be null, in which case the notifier posted later does nothing.
     */
    private ResultCallback callback;
    private final String name;
    private final String email;
    private final String message;
    private final Handler handler;
    private final Context context;

    public PostFeedbackTask(Context context, String name, String email,
                            String message, ResultCallback callback,
                            Handler handler) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.message = message;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.i("PostFeedbackTask", "run");
        ReportRequest reportRequest = new ReportRequest();
        Feedback feedbackData = new Feedback();
        feedbackData.setName(name);
        feedbackData.setEmail(email);
        feedbackData.setMessage(message);
        feedbackData.setOsVersion(Build.VERSION.RELEASE);
        feedbackData.setOs("android");
        // Joins manufacturer and model with an underscore, so maker M and model X1 give "M_X1".
        feedbackData.setDevice(Build.MANUFACTURER + "_" + Build.MODEL);
        reportRequest.setFeedback(feedbackData);
        final ReportApi api = new ApiFactory(context).createReportApi();

        ReportResponse responseModel;
        try {
            // execute() runs the request synchronously on the calling thread. An HTTP error status
            // does not throw but leaves body() null, which ends in the failure branch.
            final Response<ReportResponse> execute =
                    api.submitReport("OUU3Nzc4NzY5QzQ5RDExNzk4MDA5QkQwN0Q0ODAxRTY",
                            reportRequest).execute();
            // instanceof is false for null, so this check also covers an empty body.
            if (execute.body() instanceof ReportResponse) {
                responseModel = execute.body();
            } else {
                responseModel = null;
            }
            if (responseModel != null) {
                Log.i("PostFeedbackTask", "responseModel.getMessage " + responseModel.getMessage());
                handler.post(new FeedbackResultNotifier(true));
            } else {
                Log.i("PostFeedbackTask", "responseModel ====== null");
                handler.post(new FeedbackResultNotifier(false));
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.post(new FeedbackResultNotifier(false));
        }
        // These logs run after the result has been posted, whatever it was, and the app version
        // they print is never set in this class.
        Log.i("PostFeedbackTask", "name=" + reportRequest.getFeedback().getName());
        Log.i("PostFeedbackTask", "email=" + reportRequest.getFeedback().getEmail());
        Log.i("PostFeedbackTask", "message=" + reportRequest.getFeedback().getMessage());
        Log.i("PostFeedbackTask", "feedbackData.getOs_version=" + feedbackData.getOsVersion());
        Log.i("PostFeedbackTask", "feedbackData.getOs=" + feedbackData.getOs());
        Log.i("PostFeedbackTask", "feedbackData.app_version=" + feedbackData.getAppVersion());
        Log.i("PostFeedbackTask", "feedbackData.device=" + feedbackData.getDevice());
    }

    /**
     * Carries the boolean outcome to the handler's thread: success maps to onComplete, and failure
     * maps to onError with a bare Throwable that has no message or cause.
     */
    private class FeedbackResultNotifier implements Runnable {

        private final Boolean success;

        FeedbackResultNotifier(final boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            Log.i("AddFriendTask", "run: postModels callback to ui");
            if (success != null && success && callback != null) {
                callback.onComplete();
            } else if (callback != null && success != null) {
                callback.onError(new Throwable());
            }
        }
    }
}
