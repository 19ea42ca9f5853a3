/*
 * Robolectric tests walk the experiment's entry paths end to end: the menu to setup, tutorial and
 * camera; a camera burst reaching the gallery; and the main screen's new-client dialog, both for
 * the camera and for picked gallery files ending in statistics. setUp grants the permissions and
 * registers two fake cameras before any activity starts, and Camera2Activity then finds them
 * through the camera manager. launch checks an intent's target and builds that activity; capture
 * drives Camera2Activity through the surface, the button and hand-fed GreyFrame frames, then
 * checks every photo. App.getDataStore() carries the client session and photos between screens and
 * is read back in the assertions.
 */
package com.raltero.testcpp.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.ui.customView.AutoFitTextureView;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.gallery.GalleryActivityTest;
import com.raltero.testcpp.ui.history.HistoryActivity;
import com.raltero.testcpp.ui.mainActivity.MainActivity;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;
import com.raltero.testcpp.ui.setupOption.SetupOptionActivity;
import com.raltero.testcpp.ui.statistic.view.StatisticActivity;
import com.raltero.testcpp.ui.tutorialScreens.TutorialActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/** Experiment setup, the camera burst and the main screen's dialog, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentStartTest {

    /**
     * The application context, used for preferences and intents.
     */
    private Context context;

    /**
     * Holds the picture files made for the gallery test and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted up front so no screen stops to ask, except where a test denies the camera again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's two cameras: the second is the one the app uses.
        addCamera("0", 0, new Size(1600, 1200));
        // Three YUV sizes on camera 1, at sensor orientation 270, which the burst test expects
        // back as camera_orientation.
        addCamera("1", 270, new Size(960, 720), new Size(800, 720), new Size(640, 480));
    }

    @Test
    public void setupFromMenuOpensTutorialThenCamera() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.start_view).performClick();
        // launch fails unless the menu's start went to SetupOptionActivity.
        SetupOptionActivity setup = launch(shadowOf(menu).getNextStartedActivity(), SetupOptionActivity.class);

        TabLayout tabs = setup.findViewById(R.id.settings_tabs);
        ViewPager pager = setup.findViewById(R.id.settings_pager);
        // Selecting a tab moves the pager to that page.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        // A swipe moves the tab bar too, and its first tab brings the pager back.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());

        View page = cameraPage(setup);
        Spinner resolution = page.findViewById(R.id.photo_resolution_view);
        // Of the three sizes on camera 1, only 960x720 and 800x720 are listed, the first with its
        // 4x3 tag.
        assertEquals(2, resolution.getCount());
        assertEquals("960x720(4x3)", resolution.getItemAtPosition(0));
        assertEquals("800x720", resolution.getItemAtPosition(1));
        // Position 1 is saved as the photo size index, checked below.
        resolution.setSelection(1);

        page.<EditText>findViewById(R.id.name_edit_text).setText("Al");
        // A two-letter name is refused: an error on the field and no activity started.
        page.findViewById(R.id.start_view).performClick();
        assertEquals("Name should be at least 3 characters long.",
                String.valueOf(page.<TextInputLayout>findViewById(R.id.name_text_input).getError()));
        assertNull(shadowOf(setup).getNextStartedActivity());

        // The mixed option moves the seek bar and is the one highlighted; it becomes the direction.
        page.findViewById(R.id.mixed_view).performClick();
        // Mixed puts the seek bar at 2 and is saved as direction 3.
        assertEquals(2, page.<SeekBar>findViewById(R.id.seek_bar).getProgress());
        assertEquals(setup.getColor(R.color.colorBlack), page.<TextView>findViewById(R.id.mixed_view).getCurrentTextColor());
        assertEquals(setup.getColor(R.color.gray_icon), page.<TextView>findViewById(R.id.horizontal_view).getCurrentTextColor());
        page.<EditText>findViewById(R.id.name_edit_text).setText("Ann");
        // Position 0 of the shot spinner gives a session of 20 shots.
        page.<Spinner>findViewById(R.id.number_of_shots_view).setSelection(0);
        page.findViewById(R.id.start_view).performClick();
        // A valid start writes the session to the data store.
        ClientSession session = App.getDataStore().getClient();
        assertEquals("Ann", session.getName());
        assertEquals(20, session.getShotCount());
        assertEquals(3, session.getDirection());
        assertEquals(1, AppPreferences.getPhotoSize(context));

        // First run: the tutorial; its box ticked, it goes on to the camera and is not shown again.
        TutorialActivity tutorial = launch(shadowOf(setup).getNextStartedActivity(), TutorialActivity.class);
        tutorial.<CheckBox>findViewById(R.id.dont_show_screen).setChecked(true);
        tutorial.findViewById(R.id.close_button).performClick();
        assertEquals(Camera2Activity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The tutorial finishes itself after starting the camera.
        assertTrue(tutorial.isFinishing());
        // With the box ticked, the next start skips the tutorial and opens the camera.
        page.findViewById(R.id.start_view).performClick();
        assertEquals(Camera2Activity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraBurstReachesGallery() {
        // A session set up directly, without the setup screen, so only the camera path runs.
        ClientSession session = new ClientSession("Ann", 2, 0L);
        session.setShotCount(20);
        App.getDataStore().setClient(session);
        // Index 1; the frames below are fed at 800x720, the second size on camera 1.
        AppPreferences.setPhotoSize(context, 1);

        Intent gallery = capture(new Intent(context, Camera2Activity.class), 20, 800, 720);
        // The 270 degrees are camera 1's, the camera chosen when exactly two exist.
        assertEquals(270, gallery.getIntExtra("camera_orientation", -1));
    }

    @Test
    public void mainScreenDialogStartsTheCamera() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the camera permission the camera button asks for it and opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.camera_view).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("new_client_dialog"));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The history button starts HistoryActivity directly.
        main.findViewById(R.id.history_view).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.camera_view).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("new_client_dialog");
        View view = dialog.getView();
        view.<EditText>findViewById(R.id.name_view).setText("Al");
        // Too short a name gives a toast, and the dialog stays up.
        view.findViewById(R.id.okey_button).performClick();
        assertEquals("Fill the name field", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // Low and 30 photos give processing type 3 and a shot count of 30 once the name is
        // accepted.
        view.findViewById(R.id.low_view).performClick();
        view.findViewById(R.id.photo_30).performClick();
        view.<EditText>findViewById(R.id.name_view).setText("Ann");
        view.findViewById(R.id.okey_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("new_client_dialog"));
        assertEquals(3, App.getDataStore().getClient().getProcessingType());
        assertEquals(30, App.getDataStore().getClient().getShotCount());

        TutorialActivity tutorial = launch(shadowOf(main).getNextStartedActivity(), TutorialActivity.class);
        // Backing out of the tutorial still goes on to the camera, which then takes 30 frames at
        // 960x720.
        tutorial.onBackPressed();
        capture(shadowOf(tutorial).getNextStartedActivity(), 30, 960, 720);
    }

    @Test
    public void mainScreenGalleryPicksFacesIntoStatistics() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 19 files are refused with a toast and nothing starts; 20 are accepted.
        pickFromMainScreen(main, GalleryActivityTest.pictures(folder.getRoot(), 19, true));
        assertEquals("Select more than 20 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        List<File> files = GalleryActivityTest.pictures(folder.getRoot(), 20, true);
        pickFromMainScreen(main, files);
        List<CapturedPhoto> photos = App.getDataStore().getPhotos();
        // Picked photos keep their file path as id; the last two stamps are expected 200 ms apart.
        assertEquals(files.get(19).getPath(), photos.get(19).getId());
        assertEquals(200, photos.get(19).getTimestamp() - photos.get(18).getTimestamp());
        // The gallery intent is processed and must end on StatisticActivity, with the dialog's
        // name and fast speed (type 1) stored and a left pupil found.
        assertEquals(StatisticActivity.class,
                GalleryActivityTest.process(shadowOf(main).getNextStartedActivity(), null).getClass());
        assertEquals("Bea", App.getDataStore().getClient().getName());
        assertEquals(1, App.getDataStore().getClient().getProcessingType());
        assertTrue(photos.get(19).getLeftPupil() != null);
    }

    /** The gallery button, a name and the fast speed in the dialog, then the picker's answer. */
    private static void pickFromMainScreen(MainActivity main, List<File> files) {
        main.findViewById(R.id.gallery_view).performClick();
        ShadowLooper.idleMainLooper();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("new_client_dialog")).getView();
        view.findViewById(R.id.fast_view).performClick();
        view.<EditText>findViewById(R.id.name_view).setText("Bea");
        view.findViewById(R.id.okey_button).performClick();
        ShadowLooper.idleMainLooper();
        GalleryActivityTest.pick(main, files);
    }

    /** Runs the camera from its intent, feeds the burst's frames as the device would, checks the photos. */
    private Intent capture(Intent cameraIntent, int count, int width, int height) {
        Camera2Activity camera = launch(cameraIntent, Camera2Activity.class);
        AutoFitTextureView texture = camera.findViewById(R.id.texture);
        // No real surface exists, so the listener is called by hand with a new SurfaceTexture;
        // idling then runs the open and session callbacks posted to the main looper.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        ShadowLooper.idleMainLooper();
        // Capture queues the burst; the frames themselves come from the loop below, straight into
        // onFrame.
        camera.findViewById(R.id.capture_view).performClick();
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < count; i++) {
            // Frames are 40 ms apart in nanoseconds: frame 3 has 1_120_000_000 ns.
            camera.onFrame(new GreyFrame(width, height, i, 1_000_000_000L + i * 40_000_000L));
        }
        // The last frame of the burst must have started the gallery.
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        List<CapturedPhoto> photos = App.getDataStore().getPhotos();
        assertEquals(count, photos.size());
        for (int i = 0; i < count; i++) {
            CapturedPhoto photo = photos.get(i);
            assertEquals(width, photo.getWidth());
            assertEquals(height, photo.getHeight());
            // Milliseconds: frame i is 1000 + 40 * i, e.g. 1120 for frame 3.
            assertEquals(1000 + i * 40, photo.getTimestamp());
            // Pixels must equal the unpadded source, which shows the row padding was skipped.
            assertArrayEquals(GreyFrame.pixels(width, height, i), photo.getImageData());
        }
        // Returned so callers can read its extras.
        return gallery;
    }

    private View cameraPage(SetupOptionActivity setup) {
        for (Fragment fragment : setup.getSupportFragmentManager().getFragments()) {
            // The camera page is the one whose optional_view_layout is visible; other pages in the
            // pager hide it.
            if (fragment.getView().findViewById(R.id.optional_view_layout).getVisibility() == View.VISIBLE) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no camera page");
    }

    private static <T extends Activity> T launch(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; idling then flushes posted work such as camera
        // callbacks.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Registers a camera with its sizes and sensor orientation, as the device would have it. */
    public static void addCamera(String id, int orientation, Size... sizes) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            // Only YUV_420_888 sizes are added, the format Camera2Activity asks for.
            map.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera(id, characteristics);
    }

    /** A YUV frame whose grey plane has padded rows, as camera buffers have. */
    private static class GreyFrame extends Image {
        private final int width;
        private final int height;
        private final long timestamp;
        private final ByteBuffer buffer;

        GreyFrame(int width, int height, int seed, long timestamp) {
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            byte[] grey = pixels(width, height, seed);
            // Each row takes width + 16 bytes, e.g. 816 for width 800, so the copy must use the
            // row stride.
            buffer = ByteBuffer.allocate((width + 16) * height);
            for (int row = 0; row < height; row++) {
                // Row r starts at r * (width + 16): row 2 at 1632 when width is 800; the last 16
                // bytes of each row stay zero.
                buffer.position(row * (width + 16));
                buffer.put(grey, row * width, width);
            }
            // Back to position 0; the reads in onFrame use absolute indexes anyway.
            buffer.rewind();
        }

        static byte[] pixels(int width, int height, int seed) {
            byte[] grey = new byte[width * height];
            for (int i = 0; i < grey.length; i++) {
                // Wraps modulo 256, and the seed shifts every byte so each frame differs, e.g. i
                // 40 with seed 3 gives 283, stored as 27.
                grey[i] = (byte) (i * 7 + seed);
            }
            return grey;
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Nothing to release, so onFrame's close does nothing here.
         */
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // Only the grey plane is given, the only one onFrame reads.
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return width + 16; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }
}
