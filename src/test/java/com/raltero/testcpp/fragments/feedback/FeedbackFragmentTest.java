/*
 * Robolectric tests of the feedback screen against a local ReportServer: each test fills the three
 * fields, taps the send view, and checks the field errors, the result dialog and the reports the
 * server recorded. setUp starts the server, points the report.api.url property at it and opens the
 * feedback tab; tearDown stops the server and clears the property. sendAndWaitForDialog polls
 * because the result dialog appears only after the send finishes and the main looper runs.
 */
package com.raltero.testcpp.fragments.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import reportapi.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private ReportServer server;
    private MenuActivity activity;

    @Before
    public void setUp() throws Exception {
        // The port is read back after start to build the URL.
        server = new ReportServer(0);
        server.start();
        System.setProperty("report.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Selecting the feedback item shows the form; idling the looper runs the fragment change
        // before a test looks up its views.
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(R.id.feedback_menu);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the address does not reach other tests.
        System.clearProperty("report.api.url");
    }

    @Test
    public void validFormArrivesAndClears() throws Exception {
        // The email's surrounding spaces must be gone in the report.
        fill("Ann", " ann@example.com ", "The charts are clear");
        String message = sendAndWaitForDialog();

        assertEquals("Your message sent! Thank you!", message);
        assertEquals(1, server.getReports().size());
        JsonObject report = server.getReports().get(0);
        assertEquals("Ann", report.get("name").getAsString());
        assertEquals("ann@example.com", report.get("email").getAsString());
        assertEquals("The charts are clear", report.get("message").getAsString());
        assertEquals("android", report.get("os").getAsString());
        assertEquals(Build.VERSION.RELEASE, report.get("os_version").getAsString());
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, report.get("device").getAsString());
        // Concatenated: all three fields are empty after a successful send.
        assertEquals("", text(R.id.name_edit_text) + text(R.id.email_edit_text) + text(R.id.text_edit_text));
    }

    @Test
    public void invalidFieldsShowEveryErrorAndSendNothing() {
        fill("Al", "ann@", "abc");
        // The camera_view id is the send button on this screen.
        activity.findViewById(R.id.camera_view).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Name should be at least 3 characters long.", error(R.id.name_text_input));
        assertEquals("Invalid email address", error(R.id.email_text_input));
        assertEquals("Message is too short", error(R.id.text_text_input));
        // No dialog and no report: validation stops the send.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.getReports().isEmpty());
    }

    @Test
    public void noNetworkShowsDialog() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, with fields that would fail validation, still gives the
        // no-Internet dialog, so the network check comes first.
        shadowOf(manager).setActiveNetworkInfo(null);
        fill("Al", "", "");
        activity.findViewById(R.id.camera_view).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Error: no Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.getReports().isEmpty());
    }

    @Test
    public void refusedReportShowsErrorDialog() throws Exception {
        // The server has no report API under this path and refuses the post.
        System.setProperty("report.api.url", "http://127.0.0.1:" + server.getPort() + "/elsewhere/");
        fill("Ann", "ann@example.com", "The charts are clear");

        // A refused post and an unreachable server show the same message, and the form keeps its
        // text.
        assertEquals("Error: null", sendAndWaitForDialog());
        assertEquals("Ann", text(R.id.name_edit_text));
    }

    @Test
    public void unreachableServerShowsErrorDialog() throws Exception {
        // Stopped before sending, so the connection fails.
        server.stop();
        fill("Ann", "ann@example.com", "The charts are clear");

        assertEquals("Error: null", sendAndWaitForDialog());
        assertEquals("Ann", text(R.id.name_edit_text));
    }

    private void fill(String name, String email, String message) {
        activity.<EditText>findViewById(R.id.name_edit_text).setText(name);
        activity.<EditText>findViewById(R.id.email_edit_text).setText(email);
        activity.<EditText>findViewById(R.id.text_edit_text).setText(message);
    }

    private String sendAndWaitForDialog() throws InterruptedException {
        activity.findViewById(R.id.camera_view).performClick();
        AlertDialog dialog = null;
        // Up to 200 tries 50 ms apart, about 10 seconds, each idling the main looper so posted
        // results can show the dialog.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return shadowOf(dialog).getMessage().toString();
    }

    private String text(int id) {
        return activity.<EditText>findViewById(id).getText().toString();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text null.
        return String.valueOf(activity.<TextInputLayout>findViewById(id).getError());
    }
}
