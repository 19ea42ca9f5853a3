/*
 * Robolectric tests of the statistics screen, driven through App.getDataStore(). session() fills
 * the store with a synthetic client and photos whose pupils move by fixed steps 40 ms apart.
 * start() opens StatisticActivity with a statistic_mode extra. clients(), photoRows() and
 * samples() read back saved experiments and computed gaze samples through callbacks that must run
 * before the call returns. The tests cover the five result pages and saving in mode 4, and
 * re-processing at high accuracy with a crop through GalleryActivity, which replaces the saved
 * experiment. They also cover CSV export through a share chooser, the home button, zeroed speeds,
 * and the failure dialog.
 */
package com.raltero.testcpp.ui.statistic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bvgsoftwaregroup.eyetracker.R;
import com.github.mikephil.charting.charts.LineChart;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.gallery.GalleryActivityTest;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Statistics, improving accuracy, export and home. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    /**
     * Holds the generated picture files of the re-processing test; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void samplesFillFivePagesAndTheExperimentIsSaved() {
        session(12);
        // Mode 4 is the one that saves the experiment, with a toast and one stored client whose
        // photos are stored too.
        StatisticActivity activity = start(4);
        assertEquals(activity.getString(R.string.experiment_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, clients().size());
        // Twelve rows, one per photo from session(12).
        assertEquals(12, photoRows(clients().get(0)));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ViewPager pager = activity.findViewById(R.id.pagers_statistic);
        View improve = activity.findViewById(R.id.improve_view);
        assertEquals(5, pager.getAdapter().getCount());
        LineChart speed = page(pager, 0).findViewById(R.id.chart_pupil_speed_x_coordinate);
        // The horizontal-speed chart carries two data sets of 12 entries, one entry per sample.
        assertEquals(2, speed.getData().getDataSets().size());
        assertEquals(12, speed.getData().getDataSets().get(0).getEntries().size());
        assertEquals(12, page(pager, 1).<RecyclerView>findViewById(R.id.list_speed_data_view).getAdapter().getItemCount());
        LineChart position = page(pager, 2).findViewById(R.id.chart_pupil_y_coordinate);
        // Worked value: entry 11 of the first data set is the left pupil's y of photo 11, 190 + 2
        // * 11 = 212.
        assertEquals(212f, position.getData().getDataSets().get(0).getEntries().get(11).getY(), 0);
        assertEquals(12, page(pager, 3).<RecyclerView>findViewById(R.id.list_basic_data_view).getAdapter().getItemCount());
        // The improve button is visible while any of the first four pages is shown.
        assertEquals(View.VISIBLE, improve.getVisibility());
        // The feedback page hides its own top bar and the improve button.
        assertEquals(View.GONE, page(pager, 4).findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, improve.getVisibility());

        // Other modes neither save nor offer the improve button.
        assertEquals(View.GONE, start(2).findViewById(R.id.improve_view).getVisibility());
        assertEquals(1, clients().size());
    }

    @Test
    public void highAccuracyAndCropReplaceTheSavedExperiment() throws Exception {
        List<CapturedPhoto> photos = new ArrayList<>();
        for (File file : GalleryActivityTest.pictures(folder.getRoot(), 20, true)) {
            // Timestamps run 1000, 1040, 1080 and on, the same 40 ms spacing that session() uses.
            photos.add(new CapturedPhoto(file.getPath(), 1000 + photos.size() * 40L));
        }
        App.getDataStore().setClient(new ClientSession("Ann", 2, 0L));
        App.getDataStore().setPhotos(photos);
        // The gallery's processing step hands back the activity it would start next; its intent
        // carries the extras the statistics screen expects.
        Activity next = GalleryActivityTest.process(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class), null);
        StatisticActivity statistics = Robolectric.buildActivity(StatisticActivity.class, next.getIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clients().size());
        // Samples from the first processing, kept to compare with the re-processed ones.
        List<GazeSample> before = samples();

        statistics.findViewById(R.id.improve_view).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.high_layout).performClick();
        // Tapping the high-accuracy row must clear the normal radio button.
        assertTrue(!dialog.<android.widget.RadioButton>findViewById(R.id.normal_radio_view).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent improve = shadowOf(statistics).getNextStartedActivity();
        // Both the history mode and the re-process type are 3 for a high-accuracy improve.
        assertEquals(3, improve.getIntExtra("history_mode", 0));
        assertEquals(3, improve.getIntExtra("re_process_type", 0));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, improve).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, App.getDataStore().getClient().getProcessingType());
        View crop = gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        crop.findViewById(R.id.close_view).performClick();
        // Closing hides only the close layout; the crop fragment stays and accepts done.
        assertEquals(View.GONE, crop.findViewById(R.id.close_layout).getVisibility());
        crop.findViewById(R.id.done_view).performClick();
        ShadowLooper.idleMainLooper();
        // The crop window of the 512-pixel picture is 256 pixels wide.
        assertEquals(256, App.getDataStore().getClient().getDistance());
        View check = gallery.findViewById(R.id.check_view);
        // Processing runs off the main thread; this polls up to 2400 times at 50 ms, about two
        // minutes, idling the looper each time so results posted back can show the check view.
        for (int i = 0; i < 2400 && check.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The first photo's label is checked for a _100.jpeg suffix once processing has finished.
        assertTrue(photos.get(0).getLabel().endsWith("_100.jpeg"));

        check.performClick();
        Intent replace = shadowOf(gallery).getNextStartedActivity();
        assertEquals(3, replace.getIntExtra("statistic_mode", 0));
        // Starting statistics in mode 3 replaces the stored experiment instead of adding one:
        // there is still one client, now with the cropped distance.
        start(replace);
        assertEquals(1, clients().size());
        assertEquals(256, clients().get(0).getDistance());
        // The second sample's horizontal speed must differ from the first run's by more than 1e-9.
        assertNotEquals(before.get(1).getVelocityX(), samples().get(1).getVelocityX(), 1e-9);

        // Back asks before the data is lost; yes returns to the menu.
        gallery.onBackPressed();
        // The confirmation is a platform AlertDialog, unlike the appcompat dialog of the improve
        // step.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming starts MenuActivity from the gallery.
        assertEquals(MenuActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportSharesTheSamplesAndHomeHidesTheAlert() throws Exception {
        session(12);
        StatisticActivity activity = start(4);
        shadowOf(activity).clickMenuItem(R.id.action_file);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), file.getParentFile());
        // Name pattern: client name, two-digit day, three lowercase letters, four-digit year, then
        // the time as hh-mm-ss, with a space before .txt.
        assertTrue(file.getName().matches("Ann_\\d\\d-[a-z]{3}-\\d{4}_\\d\\d-\\d\\d-\\d\\d \\.txt"));
        List<String> lines = Files.readAllLines(file.toPath());
        List<GazeSample> samples = samples();
        // One header line plus one line per sample, 1 + 12 = 13.
        assertEquals(13, lines.size());
        assertTrue(lines.get(0).startsWith("Index,Seconds,Left X,Left Y,"));
        for (int i = 0; i < samples.size(); i++) {
            String[] row = lines.get(i + 1).split(",");
            // Every row has 15 comma-separated fields; field 1 is the elapsed time in seconds, so
            // a value in milliseconds is divided by 1000.0.
            assertEquals(15, row.length);
            assertEquals(String.valueOf(samples.get(i).getElapsedTime() / 1000.0), row[1]);
            assertEquals(String.valueOf(samples.get(i).getLeftPupil().x), row[2]);
            // Vertical speed, then horizontal, as the header names them.
            assertEquals(String.valueOf(samples.get(i).getVelocityRightY()), row[12]);
            assertEquals(String.valueOf(samples.get(i).getVelocityRightX()), row[13]);
            // The last field is the literal 100 in every row of this session.
            assertEquals("100", row[14]);
        }

        // A first photo whose pupil was not found leaves no samples to export.
        App.getDataStore().getPhotos().get(0).getLeftPupil().x = 0;
        shadowOf(activity).clickMenuItem(R.id.action_file);
        // The export fails with a toast and writes no share intent.
        assertEquals("Error in generating file", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Home finishes the statistics screen and starts the menu from an intent that opens it
        // without the start alert.
        assertTrue(activity.isFinishing());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, home).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.start_alert_layout).getVisibility());
    }

    /**
     * Worked case from session(2): photo 0 has left (200, 190) and right (300, 190); photo 1 moves
     * them to (300, 190) and (450, 190). The time step is 1040 - 1000 = 40 ms = 0.04 s. The left
     * pupil gives a horizontal speed of PI/2 over 0.04 s and, with y unchanged, zero vertical
     * speed. Both right speeds are zero.
     */
    @Test
    public void speedsOutOfReachAreZeroAndLeaveTheOthers() {
        session(2);
        // At the default distance of 100, the left pupil moves 100 to the side and the right 150.
        App.getDataStore().getPhotos().get(1).setLeftPupil(new Point(300, 190));
        App.getDataStore().getPhotos().get(1).setRightPupil(new Point(450, 190));
        GazeSample sample = samples().get(1);
        assertEquals(Math.PI / 2 / 0.04, sample.getVelocityX(), 1e-9);
        assertEquals(0, sample.getVelocityY(), 0);
        assertEquals(0, sample.getVelocityRightX(), 0);
        assertEquals(0, sample.getVelocityRightY(), 0);
    }

    @Test
    public void failedSamplesShowDialogThatClosesTheScreen() {
        session(12);
        // A null left pupil on the first photo makes the sample calculation fail.
        App.getDataStore().getPhotos().get(0).setLeftPupil(null);
        StatisticActivity activity = start(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fail_photo),
                dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's OK finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A session of photos with known pupils, 40 ms apart. */
    private static void session(int count) {
        List<CapturedPhoto> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Photo i is taken at 1000 + 40 * i ms, with left pupil (200 + 2i, 190 + 2i) and right
            // pupil (300 + 3i, 190 + i); for i = 11 these are (222, 212) and (333, 201).
            CapturedPhoto photo = new CapturedPhoto("/photos/" + i + ".jpeg", 1000 + i * 40);
            photo.setLeftPupil(new Point(200 + 2 * i, 190 + 2 * i));
            photo.setRightPupil(new Point(300 + 3 * i, 190 + i));
            photos.add(photo);
        }
        // The client is set before the photos, and the test activities read both from the shared
        // data store.
        App.getDataStore().setClient(new ClientSession("Ann", 2, 0L));
        App.getDataStore().setPhotos(photos);
    }

    private static StatisticActivity start(int mode) {
        return start(new Intent(RuntimeEnvironment.getApplication(), StatisticActivity.class)
                .putExtra("statistic_mode", mode));
    }

    /**
     * Idles the main looper after setup so posted work such as toasts, saves and dialogs has run
     * before the caller asserts.
     */
    private static StatisticActivity start(Intent intent) {
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Selects the page and idles so its fragment view exists. The lookup depends on the adapter's
     * getItem returning the fragment the pager shows, since a fragment that was never attached has
     * no view.
     */
    private static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Reads the stored clients through loadClients. It only works if the callback runs before
     * loadClients returns; otherwise result.get(0) throws. Null data counts as an empty list.
     */
    private static List<ClientSession> clients() {
        List<List<ClientSession>> result = new ArrayList<>();
        App.getDataStore().loadClients(new Callback<List<ClientSession>>() {
            @Override
            public void onSuccess(List<ClientSession> data) {
                result.add(data == null ? new ArrayList<>() : data);
            }
        });
        return result.get(0);
    }

    /**
     * Temporarily makes the given client current and loads its stored photos to count them. It
     * then restores the previous client and photo list so later assertions still see the session.
     */
    private static int photoRows(ClientSession client) {
        ClientSession current = App.getDataStore().getClient();
        List<CapturedPhoto> photos = App.getDataStore().getPhotos();
        App.getDataStore().setClient(client);
        // The callback ignores the data; the count comes from loadPhotos having replaced the
        // store's photo list before it returns.
        App.getDataStore().loadPhotos(new Callback<Object>());
        int rows = App.getDataStore().getPhotos().size();
        App.getDataStore().setClient(current);
        App.getDataStore().setPhotos(photos);
        return rows;
    }

    /**
     * Computes gaze samples from the store's current client and photos. Like clients(), it depends
     * on the callback running synchronously.
     */
    private static List<GazeSample> samples() {
        List<GazeSample> samples = new ArrayList<>();
        App.getDataStore().calculateGaze(new Callback<List<GazeSample>>() {
            @Override
            public void onSuccess(List<GazeSample> data) {
                samples.addAll(data);
            }
        });
        return samples;
    }

    /**
     * Default callback. onSuccess and onComplete do nothing, and any repository error becomes an
     * AssertionError that fails the test.
     */
    private static class Callback<T> implements ResultCallback<T> {
        @Override public void onSuccess(T data) { }
        @Override public void onError(Throwable e) { throw new AssertionError(e); }
        @Override public void onComplete() { }
    }
}
