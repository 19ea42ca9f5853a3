/*
 * Drives the gallery flow under Robolectric with pictures made from one sample face image whose
 * pupil positions are known. Picked files and built camera frames go into App.getDataStore(), and
 * GalleryActivity is run until it opens StatisticActivity or shows a dialog; the test then checks
 * each photo's saved label file and the pupils it found. The helpers pictures, pick and process
 * are public and static, and HistoryTest also uses FACE. process sleeps between main-looper idles
 * so that work finishing outside the looper has time to post its results.
 */
package com.raltero.testcpp.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.ui.camera.ExperimentStartTest;
import com.raltero.testcpp.ui.setupOption.SetupOptionActivity;
import com.raltero.testcpp.ui.statistic.view.StatisticActivity;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/** Picking, processing, photo selection and the full-screen view. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Relative path, resolved against the test's working directory; every face picture here and
     * every photo HistoryTest saves is a copy or a variant of this image.
     */
    public static final File FACE = new File("target/skimage/usr/lib/python3/dist-packages/skimage/data/astronaut.png");
    /** The pupils in the picture: on its right side (leftPupil) and on its left (rightPupil). */
    static final Point LEFT_PUPIL = new Point(245, 103);
    /**
     * Both points are in the unscaled image's pixels; assertNear multiplies them by the scale of
     * the picture under test.
     */
    static final Point RIGHT_PUPIL = new Point(204, 99);

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so generated pictures
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedFacesAreProcessedIntoStatistics() throws Exception {
        ExperimentStartTest.addCamera("0", 90, new Size(1280, 720));
        SetupOptionActivity setup = Robolectric.buildActivity(SetupOptionActivity.class).setup().get();
        // The setup screen hosts several fragments, and the page used here is found by its hidden
        // optional layout.
        View page = galleryPage(setup);
        page.<EditText>findViewById(R.id.name_edit_text).setText("Ann");

        page.findViewById(R.id.start_view).performClick();
        // Nineteen pictures are rejected with a toast and start nothing; the next attempt with
        // twenty goes through.
        pick(setup, pictures(folder.getRoot(), 19, true));
        assertEquals("Select more than 20 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        page.findViewById(R.id.start_view).performClick();
        List<File> files = pictures(folder.getRoot(), 20, true);
        pick(setup, files);
        List<CapturedPhoto> photos = App.getDataStore().getPhotos();
        assertEquals("Ann", App.getDataStore().getClient().getName());
        assertEquals(20, photos.size());
        // Photo ids are the picked files' paths in pick order, and consecutive timestamps are 200
        // apart.
        assertEquals(files.get(0).getPath(), photos.get(0).getId());
        assertEquals(200, photos.get(1).getTimestamp() - photos.get(0).getTimestamp());

        Set<String> progress = new HashSet<>();
        // Distinct progress texts are collected on every poll; more than five means the text kept
        // changing while processing ran.
        Activity next = process(shadowOf(setup).getNextStartedActivity(), progress);
        assertEquals(StatisticActivity.class, next.getClass());
        // Photos picked from files open statistics in mode 4, while the history path in
        // selectionKeepsTenPhotosWithPupils gets mode 2.
        assertEquals(4, next.getIntent().getIntExtra("statistic_mode", 0));
        assertTrue(progress.size() > 5);
        // Scale 1 because the pictures keep the face's size; shifts 4 matches the i % 4 column
        // shift in pictures.
        assertPupilsOnEyes(photos, 1, 4);
    }

    @Test
    public void cameraFramesAreRotatedSavedAndProcessed() throws Exception {
        BufferedImage face = ImageIO.read(FACE);
        // The frame is square, twice the face's width on each side; reading source rows through
        // (size - 1 - x) / 2 needs the face at least as tall as it is wide.
        int size = face.getWidth() * 2;
        List<CapturedPhoto> photos = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // The sensor gives the face at twice its size turned a quarter clockwise; orientation
            // 270 turns it back.
            byte[] grey = new byte[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Frame pixel (x, y) takes source column y / 2 and source row (size - 1 - x) /
                    // 2, so for a face of width w, frame (0, 0) reads source (0, w - 1). The added
                    // i % 3 moves the face by 0 to 2 frame rows, clamped at the last row.
                    int rgb = face.getRGB(Math.min(size - 1, y + i % 3) / 2, (size - 1 - x) / 2);
                    // The grey value is the mean of red, green and blue; values above 127 turn
                    // negative as bytes but keep their low eight bits.
                    grey[y * size + x] = (byte) (((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3);
                }
            }
            // Raw frames get timestamps 40 ms apart starting at 5000, with the frame's width and
            // height.
            photos.add(new CapturedPhoto(grey, 5000 + i * 40, size, size));
        }
        App.getDataStore().setClient(new ClientSession("Bob", 2, 0L));
        App.getDataStore().setPhotos(photos);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("camera_orientation", 270);
        assertEquals(StatisticActivity.class, process(intent, new HashSet<>()).getClass());
        String folder = App.getDataStore().getPhotoDirectory(null);
        for (CapturedPhoto photo : photos) {
            // After processing, each frame's raw bytes are dropped and its id becomes a JPEG file
            // in the photo folder named by its timestamp.
            assertNull(photo.getImageData());
            assertEquals(folder + photo.getTimestamp() + ".jpeg", photo.getId());
            assertTrue(new File(photo.getId()).isFile());
        }
        // Scale 2 because the frames are twice the face's size; shifts 3 matches the i % 3 shift
        // in the frame loop.
        assertPupilsOnEyes(photos, 2, 3);
    }

    @Test
    public void picturesWithoutFacesEndInFailDialog() throws Exception {
        List<CapturedPhoto> photos = new ArrayList<>();
        for (File file : pictures(folder.getRoot(), 20, false)) {
            // photos.size() before the add is the picture's index, so timestamps run 1, 201, 401
            // and so on.
            photos.add(new CapturedPhoto(file.getPath(), photos.size() * 200L + 1));
        }
        App.getDataStore().setClient(new ClientSession("Cy", 2, 0L));
        App.getDataStore().setPhotos(photos);

        // Progress is not recorded; process returns the gallery itself because a dialog is
        // showing.
        Activity gallery = process(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.fail_photo),
                dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        // A picture without a face leaves its pupils unset.
        assertNull(photos.get(0).getLeftPupil());
    }

    @Test
    public void selectionKeepsTenPhotosWithPupils() {
        List<CapturedPhoto> photos = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            CapturedPhoto photo = new CapturedPhoto("/photos/" + i + ".jpeg", 1000 + i * 40);
            photo.setLabel("/photos/" + i + "_80.jpeg");
            // Photos 3, 4 and 5 lack a usable pupil pair, which leaves 11 of 14 eligible, the
            // count the grid shows first.
            if (i != 3) {
                // Photo 4 lacks the right pupil, photo 5 has its left pupil at y 0.
                photo.setLeftPupil(new Point(200 + i, i == 5 ? 0 : 100));
                photo.setRightPupil(i == 4 ? null : new Point(250 + i, 100));
            }
            photos.add(photo);
        }
        App.getDataStore().setPhotos(photos);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("history_mode", 2))
                .setup().get();
        // Lets the grid bind its items before counting and tapping.
        ShadowLooper.idleMainLooper();
        TextView count = gallery.findViewById(R.id.count_view);
        assertEquals("11/14", count.getText().toString());

        for (int position = 3; position <= 5; position++) {
            // Reset so the assertion sees only the toast from this tap.
            ShadowToast.reset();
            tap(gallery, position);
            assertEquals("Eye not detected", ShadowToast.getTextOfLatestToast());
            assertFalse(photos.get(position).isSelected());
        }
        // Deselecting photo 0 takes the count from 11 to 10.
        tap(gallery, 0);
        assertEquals("10/14", count.getText().toString());
        // At ten, tapping photo 1 leaves it selected, keeps the count at ten and shows the
        // photo-limit dialog.
        tap(gallery, 1);
        assertTrue(photos.get(1).isSelected());
        assertEquals("10/14", count.getText().toString());
        assertEquals(gallery.getString(R.string.photo_limit), ShadowDialog.getLatestDialog()
                .<TextView>findViewById(android.R.id.message).getText().toString());

        // The check view opens statistics in the mode passed as history_mode.
        gallery.findViewById(R.id.check_view).performClick();
        Intent statistics = shadowOf(gallery).getNextStartedActivity();
        assertEquals(StatisticActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(2, statistics.getIntExtra("statistic_mode", 0));
    }

    @Test
    public void fullScreenShowsTheFile() throws Exception {
        File picture = pictures(folder.getRoot(), 1, true).get(0);
        FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                        .putExtra("url", picture.getPath())).setup().get();
        ImageView image = activity.findViewById(R.id.image_full);
        // The image appears asynchronously, so the loop polls up to 200 times, 50 ms apart, idling
        // the looper each time.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(image.getDrawable());
    }

    /** Pictures of the face shifted a few pixels apart, or plain grey ones without a face. */
    public static List<File> pictures(File folder, int count, boolean withFace) throws Exception {
        BufferedImage face = ImageIO.read(FACE);
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every picture has the face's size; a face picture is the face moved i % 4 pixels
            // left, and a grey one is a flat colour that differs by i.
            BufferedImage picture = new BufferedImage(face.getWidth(), face.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < face.getHeight(); y++) {
                for (int x = 0; x < face.getWidth(); x++) {
                    // Example for i = 2: pixel x takes source column x + 2, and the last two
                    // columns repeat the final column.
                    int shifted = face.getRGB(Math.min(face.getWidth() - 1, x + i % 4), y);
                    picture.setRGB(x, y, withFace ? shifted : 0x808080 + i);
                }
            }
            // Names hold the count and the index, so calls with different counts in one folder
            // write different files.
            File file = new File(folder, (withFace ? "face" : "grey") + count + "_" + i + ".png");
            ImageIO.write(picture, "png", file);
            files.add(file);
        }
        return files;
    }

    /** Answers the image picker's request to the system's picker with the files. */
    public static void pick(Activity activity, List<File> files) {
        // The activity must already have asked for content; a different next activity fails this
        // assertion.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        // The first file seeds the clip and the rest are added in order; an empty list fails at
        // get(0).
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(files.get(0)));
        for (File file : files.subList(1, files.size())) {
            clip.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        result.setClipData(clip);
        // The result goes to the activity's result handling, and idling runs whatever that posts.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the gallery's processing until it opens the next screen or shows a dialog. */
    public static Activity process(Intent intent, Set<String> progress) throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TextView progressText = gallery.findViewById(R.id.progress_text_view);
        // At most 2400 polls of 50 ms, about two minutes, before the test fails.
        for (int i = 0; i < 2400; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            if (progress != null) {
                progress.add(progressText.getText().toString());
            }
            Intent next = shadowOf(gallery).getNextStartedActivity();
            if (next != null) {
                // Starting the next screen is expected to come with the gallery finishing.
                assertTrue(gallery.isFinishing());
                // Only created, without the lifecycle, so the caller can check its class and
                // intent.
                return Robolectric.buildActivity(StatisticActivity.class, next).get();
            }
            // The latest dialog counts only while showing, so a dismissed one from earlier does
            // not end the wait.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return gallery;
            }
        }
        throw new AssertionError("processing did not finish");
    }

    /** Each pupil within 5 pixels (times the scale) of its eye; photo i is shifted left i % shifts. */
    static void assertPupilsOnEyes(List<CapturedPhoto> photos, int scale, int shifts) {
        for (int i = 0; i < photos.size(); i++) {
            CapturedPhoto photo = photos.get(i);
            // Each label must be an existing file inside the photo directory, and the label is the
            // failure message.
            assertTrue(photo.getLabel(), new File(photo.getLabel()).isFile());
            assertTrue(photo.getLabel().startsWith(App.getDataStore().getPhotoDirectory(null)));
            assertNear(LEFT_PUPIL, scale, i % shifts, photo.getLeftPupil());
            assertNear(RIGHT_PUPIL, scale, i % shifts, photo.getRightPupil());
        }
    }

    private static void assertNear(Point eye, int scale, int shift, Point pupil) {
        // Example with scale 2 and shift 1: the left pupil's x must be within 10 of 489, and its y
        // within 10 of 206.
        assertEquals(String.valueOf(pupil), eye.x * scale - shift, pupil.x, 5 * scale);
        assertEquals(String.valueOf(pupil), eye.y * scale, pupil.y, 5 * scale);
    }

    private static View galleryPage(SetupOptionActivity setup) {
        // Idles first so the fragments are attached and have views; a fragment without a view
        // would throw here.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : setup.getSupportFragmentManager().getFragments()) {
            if (fragment.getView().findViewById(R.id.optional_view_layout).getVisibility() == View.GONE) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no gallery page");
    }

    private static void tap(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.image_recycler_view);
        // Only works for a position the grid has laid out; otherwise the view holder is null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
