/*
 * Checks the history of saved experiments from MenuActivity's history tab and from
 * HistoryActivity: listing, opening into the gallery, select mode and deletion. setUp saves two
 * twelve-photo experiments through App.getDataStore().saveSession(), so each test starts with
 * client_table and photo_table rows and photo folders on disk. A content provider registered under
 * MediaStore's authority deletes the file named in each delete request. Deletions are checked by
 * polling until an experiment's folder disappears, then by counting rows with raw SQL through
 * DatabaseHelper.
 */
package com.raltero.testcpp.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.database.DatabaseHelper;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.gallery.GalleryActivityTest;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The history of saved experiments, from the menu's tab and from HistoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Saved sessions whose keys, folder paths and timestamps the tests compare against.
     */
    private ClientSession older;
    private ClientSession newer;

    @Before
    public void setUp() throws Exception {
        // The host's media store: deleting a file's entry deletes the file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        older = save("Ann", 100);
        // The short pause separates the two saves in time; the list is expected to show Bob, saved
        // second, first.
        Thread.sleep(5);
        // x 300 puts Bob's left pupils at 300 to 311 and Ann's at 100 to 111.
        newer = save("Bob", 300);
    }

    @Test
    public void historyTabListsOpensAndDeletes() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        BottomNavigationView navigation = menu.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.history_menu);
        // Runs the tab switch so the history grid is filled before it is read.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = menu.findViewById(R.id.client_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Bob", text(item(grid, 0), R.id.title_text_view));
        // US month names, lowercased, with two spaces before the time.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy  HH:mm", Locale.US).format(new Date(newer.getTimestamp()))
                .toLowerCase(), text(item(grid, 0), R.id.date_text_view));
        assertEquals("Ann", text(item(grid, 1), R.id.title_text_view));

        // A tap loads the experiment's photos from SQLite and opens the gallery.
        App.getDataStore().setPhotos(new ArrayList<>());
        item(grid, 0).performClick();
        Intent gallery = shadowOf(menu).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("history_mode", 0));
        List<CapturedPhoto> photos = App.getDataStore().getPhotos();
        assertEquals(12, photos.size());
        // Photo 11 of Bob's experiment: 300 + 11 gives 311, matched exactly.
        assertEquals(311, photos.get(11).getLeftPupil().x, 0);
        // Photo ids are the experiment's folder path plus the index and ".jpeg", as save wrote
        // them.
        assertEquals(newer.getFolderPath() + "11.jpeg", photos.get(11).getId());

        // Long press selects; back first leaves select mode, and stays on the tab.
        longPress(item(grid, 1));
        assertTrue(((HistoryAdapter) grid.getAdapter()).getCheckedStates()[1]);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.delete_view).getVisibility());
        // Back first closes select mode, so the menu stays on the history tab.
        menu.onBackPressed();
        assertEquals(View.GONE, menu.findViewById(R.id.delete_view).getVisibility());
        assertEquals(R.id.history_menu, navigation.getSelectedItemId());

        // Select mode, check Bob, delete: only Ann's rows and folder are left.
        menu.findViewById(R.id.select_view).performClick();
        item(grid, 0).performClick();
        menu.findViewById(R.id.delete_view).performClick();
        confirm();
        waitUntilGone(newer);
        // Ann's photo files remain after Bob's folder is gone.
        assertTrue(new File(older.getFolderPath(), "0.jpeg").isFile());
        assertEquals(1, rows("client_table"));
        assertEquals(12, rows("photo_table"));
        assertEquals(1, grid.getAdapter().getItemCount());

        // Ann is now at position 0; the long press selects her for the next delete.
        longPress(item(grid, 0));
        menu.findViewById(R.id.delete_view).performClick();
        confirm();
        waitUntilGone(older);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.empty_view).getVisibility());
        // With no experiments left, the select button shows a toast instead of entering select
        // mode.
        menu.findViewById(R.id.select_view).performClick();
        assertEquals("History is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("photo_table"));
    }

    @Test
    public void historyActivityOpensAndRemovesOne() throws Exception {
        // An experiment whose photo rows are gone cannot be opened.
        try (SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            // Rows match by name against the session's key.
            database.delete("photo_table", "name = ?", new String[] {older.getKey()});
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = history.findViewById(R.id.client_recycler_view);
        // Position 1 is Ann, whose photo rows were just deleted.
        item(grid, 1).performClick();
        assertEquals("Error: No data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());
        item(grid, 0).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // Here a long press asks to remove the experiment instead of entering select mode, and
        // starts no activity.
        longPress(item(grid, 0));
        assertEquals("Do you want to remove Bob?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(history).getNextStartedActivity());
        confirm();
        waitUntilGone(newer);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Ann", text(item(grid, 0), R.id.title_text_view));
        assertFalse(new File(newer.getFolderPath()).exists());
    }

    /** Saves an experiment of 12 photos, with files in its folder, through the repository. */
    private static ClientSession save(String name, int x) throws Exception {
        // The session is set as the current client before its photo directory is requested.
        ClientSession client = new ClientSession(name, 2, 0L);
        App.getDataStore().setClient(client);
        String folder = App.getDataStore().getPhotoDirectory(RuntimeEnvironment.getApplication().getResources());
        List<CapturedPhoto> photos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            File file = new File(folder, i + ".jpeg");
            // Files.copy throws if the target exists, so each call needs a folder without these
            // names.
            Files.copy(GalleryActivityTest.FACE.toPath(), file.toPath());
            CapturedPhoto photo = new CapturedPhoto(file.getPath(), 1000 + i * 40);
            // The labels name files that are never written; only the ids point at real copies.
            photo.setLabel(folder + i + "_80.jpeg");
            photo.setLeftPupil(new Point(x + i, 100));
            photo.setRightPupil(new Point(x + 50 + i, 100));
            photos.add(photo);
        }
        App.getDataStore().setPhotos(photos);
        App.getDataStore().saveSession();
        return client;
    }

    private static View item(RecyclerView grid, int position) {
        ShadowLooper.idleMainLooper();
        // Idles first so adapter changes are laid out; the position must be bound or this throws.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Holds a finger on the item past the long-press timeout, then lifts it. */
    private static void longPress(View item) {
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the looper past the long-press timeout with the finger down, so the long-press
        // callback runs before the up event.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View item, int id) {
        return item.<TextView>findViewById(id).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the latest alert dialog, then runs what the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitUntilGone(ClientSession client) throws InterruptedException {
        File folder = new File(client.getFolderPath());
        // Polls up to 200 times, 50 ms apart, since the folder is removed asynchronously.
        for (int i = 0; i < 200 && folder.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(folder.exists());
    }

    private static int rows(String table) {
        // Opens a fresh database for each count and closes it together with the cursor.
        try (SQLiteDatabase database = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Stands in for the device's media store: an entry's deletion deletes its file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The first selection argument is taken as the file's path; the result is 1 if the
            // file was deleted and 0 otherwise, and null or empty arguments throw.
            return new File(selectionArgs[0]).delete() ? 1 : 0;
        }

        /**
         * The other operations do nothing and answer true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
