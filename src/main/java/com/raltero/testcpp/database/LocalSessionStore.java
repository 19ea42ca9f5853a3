/*
 * Stores client sessions and their photos in two SQLite tables through DatabaseHelper, opening the
 * database lazily and closing it again after idle time. Each public method reopens the database
 * when closed is set, runs one private query or write helper, then calls scheduleClose so the
 * Handler closes the database 60 seconds after the last access. Photo rows are tied to a client
 * only by the client's key in the photo name column, while client rows are deleted by their date
 * value or by highest id. Saving stamps the client with the current time, then inserts the client
 * row and the photo rows in separate transactions.
 */
package com.raltero.testcpp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocalSessionStore implements AlbumRemover {
    private final static String TABLE_CLIENT_NAME = "client_table";
    private final static String TABLE_PHOTO_NAME = "photo_table";

    private final static String CLIENT_FIELD_NAME = "name";
    private final static String CLIENT_FIELD_DATE = "date";
    private final static String CLIENT_FIELD_PATH_FOLDER = "path_folder";
    private final static String CLIENT_FIELD_TYPE_SPEED_PROCESS = "type_speed_process";
    private final static String CLIENT_FIELD_PATH_FIRST_PHOTO_NAME = "path_first_photo";
    private final static String CLIENT_FIELD_RADIUS = "radius";

    private final static String PHOTO_FIELD_NAME = "name";
    private final static String PHOTO_FIELD_PATH_ORIGINAL = "path_original";
    private final static String PHOTO_FIELD_PATH_PROCESSING = "path_process";
    private final static String PHOTO_FIELD_TIME_SAVE = "time_photo";
    private final static String PHOTO_FIELD_LEFT_X = "left_x";
    private final static String PHOTO_FIELD_LEFT_Y = "left_Y";
    private final static String PHOTO_FIELD_RIGHT_X = "right_x";
    private final static String PHOTO_FIELD_RIGHT_Y = "right_y";
    private final DatabaseHelper mDatabaseHelper;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructed this store; that thread must have a Looper, and closeTask runs on it.
     */
    private final Handler handler;
    /**
     * One Runnable instance is kept so that removeCallbacks in scheduleClose can cancel the exact
     * task posted earlier; a new lambda each time would never match.
     */
    private final Runnable closeTask;
    /**
     * Null after closeDatabase runs; every helper below reads it directly, so callers must open
     * first.
     */
    private SQLiteDatabase database;
    /**
     * True while no usable database is held; starts true so the constructor and the public methods
     * know to call open().
     */
    private boolean closed;

    public LocalSessionStore(final Context context) {
        mDatabaseHelper = new DatabaseHelper(context);

        closed = true;
        handler = new Handler();
        closeTask = this::closeDatabase;
        open();
    }


    /**
     * Called before each open attempt so that a database left open by an earlier attempt is closed
     * before getWritableDatabase is asked again.
     */
    private synchronized void closeHelper() {
        mDatabaseHelper.close();
    }

    /**
     * Runs as closeTask on the Handler's thread after the idle delay; resetting database and
     * closed makes the next public call reopen through open().
     */
    private void closeDatabase() {
        Log.d("DatabaseSourceImpl", "closeDB");
        database.close();
        database = null;
        mDatabaseHelper.close();
        closed = true;
    }

    /**
     * Returns rows newest first by date. When the table is empty the result is null, not an empty
     * list, so callers of getClientList must handle null.
     */
    private synchronized List<ClientSession> queryClients() {
        Log.d("DatabaseSourceImpl", "getClientListQuery:start");

        final String sortOrder = CLIENT_FIELD_DATE + " DESC";
        List<ClientSession> clientArrayList = null;
        Cursor cursor = database.query(TABLE_CLIENT_NAME, null, null, null, null, null, sortOrder);
        // moveToFirst returns false for an empty result, which skips list creation entirely.
        if (cursor != null && cursor.moveToFirst()) {
            Log.d("DatabaseSourceImpl", "getClientListQuery:(cursor != null && cursor.moveToFirst()) ");
            clientArrayList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                clientArrayList.add(readClient(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        return clientArrayList;
    }

    /**
     * Returns an empty list when the client has no photos; rows are selected by the photo name
     * column equal to client.getKey(), the value insertPhotos writes there.
     */
    private List<CapturedPhoto> queryPhotos(final ClientSession client) {
        Log.d("DatabaseSourceImpl", "getPhotoListQuery:start ");
        List<CapturedPhoto> photoArrayList = new ArrayList<>();

        final String selection = PHOTO_FIELD_NAME + " = ?";
        final String[] args = new String[]{client.getKey()};
        final Cursor cursor = database.query(TABLE_PHOTO_NAME, null, selection, args, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Log.d("DatabaseSourceImpl", "getPhotoListQuery:(cursor != null && cursor.moveToFirst()) ");
            while (!cursor.isAfterLast()) {
                photoArrayList.add(readPhoto(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        Log.d("DatabaseSourceImpl", "getPhotoListQuery:end _ list.size() " + photoArrayList.size());
        return photoArrayList;
    }

    /**
     * Attempts to open with retry starting at 0 and recursing while retry is below 3, so at most
     * four attempts are made (retry 0, 1, 2, 3). If all four fail, database is not reassigned and
     * closed keeps its previous value.
     */
    private synchronized void openWithRetry(int retry) {
        Log.d("DatabaseSourceImpl", "open");

        closeHelper();
        try {
            database = mDatabaseHelper.getWritableDatabase();
            // Cleared only after getWritableDatabase succeeds, so a failed attempt leaves the
            // store marked closed when it was closed before.
            closed = false;

            // A successful open also starts the idle timer, so a store opened but never used still
            // closes after 60 seconds.
            scheduleClose();
        } catch (Exception e) {
            e.printStackTrace();
            if (retry < 3) {
                openWithRetry(retry + 1);
            }
        }
    }

    private void open() {
        openWithRetry(0);
    }

    /**
     * Columns map to differently named fields (type_speed_process to processingType, path_first_photo
     * to firstPhotoPath, radius to distance); keep in step with insertClient.
     */
    private ClientSession readClient(Cursor cursor) {
        final ClientSession model = new ClientSession();

        // Columns are looked up by name with getColumnIndex, so the column order of the table or
        // query does not matter here.
        model.setName(cursor.getString(cursor.getColumnIndex(CLIENT_FIELD_NAME)));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex(CLIENT_FIELD_DATE)));
        model.setProcessingType(cursor.getInt(cursor.getColumnIndex(CLIENT_FIELD_TYPE_SPEED_PROCESS)));

        model.setFolderPath(cursor.getString(cursor.getColumnIndex(CLIENT_FIELD_PATH_FOLDER)));
        model.setFirstPhotoPath(cursor.getString(cursor.getColumnIndex(CLIENT_FIELD_PATH_FIRST_PHOTO_NAME)));
        model.setDistance(cursor.getInt(cursor.getColumnIndex(CLIENT_FIELD_RADIUS)));


        return model;
    }

    /**
     * The photo name column is not read back, so a loaded CapturedPhoto does not carry its client
     * key; the original path becomes the id and the processed path the label.
     */
    private CapturedPhoto readPhoto(Cursor cursor) {
        final CapturedPhoto model = new CapturedPhoto();

        model.setId(cursor.getString(cursor.getColumnIndex(PHOTO_FIELD_PATH_ORIGINAL)));
        model.setLabel(cursor.getString(cursor.getColumnIndex(PHOTO_FIELD_PATH_PROCESSING)));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex(PHOTO_FIELD_TIME_SAVE)));

        // Pupils are always rebuilt as Points, so a photo saved with a null pupil reads back as
        // the point (0, 0) rather than null.
        model.setLeftPupil(new Point(cursor.getDouble(cursor.getColumnIndex(PHOTO_FIELD_LEFT_X)),
                cursor.getDouble(cursor.getColumnIndex(PHOTO_FIELD_LEFT_Y))));
        model.setRightPupil(new Point(cursor.getDouble(cursor.getColumnIndex(PHOTO_FIELD_RIGHT_X)),
                cursor.getDouble(cursor.getColumnIndex(PHOTO_FIELD_RIGHT_Y))));

        return model;
    }

    /**
     * Deletes every client row whose date equals the given timestamp, so two clients saved in the
     * same millisecond would both go. Only IllegalStateException is caught; an SQLiteException
     * reaches the caller.
     */
    private void deleteClientsByDate(final long date) {
        String queryClient = String.format("DELETE FROM %s WHERE %s =  '%s'",
                TABLE_CLIENT_NAME,
                CLIENT_FIELD_DATE,
                date);
        Log.d("DatabaseSourceImpl", "removePhotoList:queryPhoto " + queryClient);
        try {
            database.execSQL(queryClient);
        } catch (IllegalStateException e) {
            String s = e.getMessage();
            // A null exception message turns into a NullPointerException here instead of being
            // logged.
            Objects.requireNonNull(s);
            Log.i("DatabaseSourceImpl", s);
        }

    }

    /**
     * Removes the client row with the largest id, which under AUTOINCREMENT is the most recently
     * inserted one; its photo rows are not deleted. Both IllegalStateException and SQLiteException
     * are logged and swallowed.
     */
    private void deleteLastClient() {
        String queryClient = String.format("DELETE FROM %s WHERE %s = (SELECT MAX(%s) FROM %s)",
                TABLE_CLIENT_NAME,
                "id",
                "id",
                TABLE_CLIENT_NAME);

        Log.d("DatabaseSourceImpl", "removePhotoList:queryPhoto =" + queryClient);
        try {
            database.execSQL(queryClient);
        } catch (IllegalStateException e) {
            String s = e.getMessage();
            Objects.requireNonNull(s);
            Log.i("DatabaseSourceImpl", s);
        } catch (SQLiteException e) {
            String s = e.getMessage();
            Objects.requireNonNull(s);
            Log.i("DatabaseSourceImpl ", "SQLiteException=" + s);
        }
    }

    /**
     * Deletes every photo whose name column equals the given client key; the key is bound as a
     * parameter rather than formatted into the SQL.
     */
    private void deletePhotosByName(final String name) {
        String queryPhoto = String.format("DELETE FROM %s WHERE %s = ?",
                TABLE_PHOTO_NAME,
                PHOTO_FIELD_NAME);
        Log.d("DatabaseSourceImpl", "removePhotoList:queryPhoto " + queryPhoto);
        try {
            database.execSQL(queryPhoto, new Object[]{name});
        } catch (IllegalStateException e) {
            String s = e.getMessage();
            Objects.requireNonNull(s);
            Log.i("DatabaseSourceImpl", "removePhotoList =" + s);
        }
    }

    /**
     * Writes nothing when the client has no name. The first photo's id is stored as the client's
     * first-photo path, so photoList must hold at least one element or get(0) throws
     * IndexOutOfBoundsException.
     */
    private void insertClient(final ClientSession client, final List<CapturedPhoto> photoList) {
        if (client.getName() == null) {
            return;
        }
        // Placeholder order follows this column list: ?2 takes the processing type, ?4 the timestamp, ?5 the first
        // photo's id, ?6 the distance.
        String queryClient = String.format("INSERT INTO %s ('%s', '%s','%s', '%s', '%s', '%s') VALUES(?1, ?2, ?3, ?4, ?5, ?6)",
                TABLE_CLIENT_NAME,
                CLIENT_FIELD_NAME,
                CLIENT_FIELD_TYPE_SPEED_PROCESS,
                CLIENT_FIELD_PATH_FOLDER,
                CLIENT_FIELD_DATE,
                CLIENT_FIELD_PATH_FIRST_PHOTO_NAME,
                CLIENT_FIELD_RADIUS);
        Log.i("DatabaseSourceImpl", "saveNewClient:queryClient = " + queryClient);

        // The statement is compiled before the transaction begins; setTransactionSuccessful must
        // come before endTransaction for the insert to be committed.
        SQLiteStatement statement = database.compileStatement(queryClient);
        database.beginTransaction();

        statement.clearBindings();
        String string = client.getName() == null ? "no name" : client.getName();
        statement.bindString(1, string);
        statement.bindLong(2, client.getProcessingType());
        string = client.getFolderPath() == null ? "" : client.getFolderPath();
        statement.bindString(3, string);
        statement.bindLong(4, client.getTimestamp());
        string = photoList.get(0).getId() != null ? photoList.get(0).getId() : "";
        statement.bindString(5, string);
        statement.bindLong(6, client.getDistance());

        statement.executeInsert();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Inserts all photos in one transaction, each tagged with client.getKey() in the name column
     * so queryPhotos and deletePhotosByName can find them later. An empty list commits an empty
     * transaction.
     */
    private void insertPhotos(final ClientSession client, final List<CapturedPhoto> photoList) {
        String queryPhoto = String.format("INSERT INTO %s ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s') VALUES(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)",
                TABLE_PHOTO_NAME,
                PHOTO_FIELD_NAME,
                PHOTO_FIELD_PATH_ORIGINAL,
                PHOTO_FIELD_PATH_PROCESSING,
                PHOTO_FIELD_TIME_SAVE,
                PHOTO_FIELD_LEFT_X,
                PHOTO_FIELD_LEFT_Y,
                PHOTO_FIELD_RIGHT_X,
                PHOTO_FIELD_RIGHT_Y);
        Log.d("DatabaseSourceImpl", "saveNewClient:queryPhoto " + queryPhoto);
        SQLiteStatement statement = database.compileStatement(queryPhoto);
        database.beginTransaction();
        String string;
        Log.d("DatabaseSourceImpl", "saveNewClient:queryPhoto:photoModelList.size() " + photoList.size());
        for (CapturedPhoto model : photoList) {
            statement.clearBindings();

            statement.bindString(1, client.getKey());

            string = model.getId() != null ? model.getId() : "";
            statement.bindString(2, string);

            string = model.getLabel() != null ? model.getLabel() : "";
            statement.bindString(3, string);

            statement.bindLong(4, model.getTimestamp());

            // A missing pupil is stored as 0 on both axes; for example a photo with no left pupil
            // gets left_x = 0 and left_Y = 0.
            double value = model.getLeftPupil() != null ? model.getLeftPupil().x : 0;
            statement.bindDouble(5, value);

            value = model.getLeftPupil() != null ? model.getLeftPupil().y : 0;
            statement.bindDouble(6, value);

            value = model.getRightPupil() != null ? model.getRightPupil().x : 0;
            statement.bindDouble(7, value);

            value = model.getRightPupil() != null ? model.getRightPupil().y : 0;
            statement.bindDouble(8, value);

            statement.executeInsert();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // Closes the database after a minute without access.
    private synchronized void scheduleClose() {
        // Removing the pending task first makes each access restart the 60_000 ms countdown, so
        // accesses at 0 s and 40 s close the database at about 100 s, not 60 s.
        handler.removeCallbacks(closeTask);
        handler.postDelayed(closeTask, 60_000);
    }

    @Override
    public List<CapturedPhoto> getPhotoList(final ClientSession client) {
        Log.d("DatabaseSourceImpl", "getPhotoList ");
        if (closed) {
            open();
        }
        // The same opening, querying and rescheduling pattern is followed by each public method
        // below.
        final List<CapturedPhoto> photoModels = queryPhotos(client);
        scheduleClose();
        return photoModels;
    }

    @Override
    public List<ClientSession> getClientList() {
        Log.d("DatabaseSourceImpl", "getClientList ");
        if (closed) {
            open();
        }
        // May be null when no clients are stored; see queryClients.
        final List<ClientSession> clientModels = queryClients();
        scheduleClose();
        return clientModels;
    }

    @Override
    public void removeLastClient() {
        Log.d("DatabaseSourceImpl", "removeLastClient");
        if (closed) {
            open();
        }
        // Photos of the removed client stay in photo_table, because only the client row is
        // deleted.
        deleteLastClient();
        scheduleClose();
    }

    @Override
    public void removeClient(final ClientSession client) {
        Log.d("DatabaseSourceImpl", "removeClient:idNameClient= " + client.getName());
        if (closed) {
            open();
        }
        // The client row is matched by timestamp and the photos by key, so both values must equal
        // what saveNewClient stored.
        deleteClientsByDate(client.getTimestamp());
        deletePhotosByName(client.getKey());
        scheduleClose();
    }

    @Override
    public void saveNewClient(final ClientSession client, final List<CapturedPhoto> photoList) {
        Log.d("DatabaseSourceImpl", "saveNewClient:IdName=" + client.getName());
        if (closed) {
            open();
        }
        // Overwrites the caller's client timestamp with the save time; that value becomes the
        // stored date and is what removeClient later matches on.
        client.setTimestamp(System.currentTimeMillis());
        insertClient(client, photoList);
        // Runs even when insertClient skipped a client with no name, so photo rows can be saved
        // without a matching client row.
        insertPhotos(client, photoList);
        scheduleClose();
    }

}
