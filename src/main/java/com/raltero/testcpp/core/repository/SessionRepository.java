/*
 * Keeps the current client session and its photo list in memory and persists them through
 * LocalSessionStore. Album deletion and feedback posting run on one-off background executors;
 * every other method runs on the caller's thread and reports to its callback before returning.
 * Photos arrive either from setPhotos after capture or from loadPhotos out of the store, and
 * calculateGaze turns the selected ones into GazeSample values measured against the first selected
 * photo. The photo folder path is built once per client and cached in the ClientSession.
 */
package com.raltero.testcpp.core.repository;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.database.AlbumRemover;
import com.raltero.testcpp.database.LocalSessionStore;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.data.task.DeleteAlbumTask;
import com.raltero.testcpp.data.task.PostFeedbackTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionRepository implements Repository {

    private final Context context;
    /**
     * Bound to the main looper and handed to PostFeedbackTask together with the callback.
     */
    private final Handler mainHandler;
    /**
     * Typed as AlbumRemover but always a LocalSessionStore; saving, loading, listing and removal
     * all go through it.
     */
    private final AlbumRemover store;

    /**
     * Starts empty so getPhotos and calculateGaze work before anything is loaded.
     */
    private List<CapturedPhoto> photos = new ArrayList<>();
    /**
     * Starts blank: null name and folder path, distance 0.
     */
    private ClientSession client = new ClientSession();

    public SessionRepository(Context context) {
        this.context = context;
        this.store = new LocalSessionStore(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only when the directory was missing and mkdirs created it; it returns false
     * both when it already exists and when creation fails, and no caller here checks the result.
     */
    private boolean createDirectory(String path) {
        boolean success = false;
        File directory = new File(path);
        if (!directory.exists()) {
            success = directory.mkdirs();
        }
        return success;
    }

    /**
     * Gives "<external storage>/Pictures/<app name>/" with a trailing separator, so
     * getPhotoDirectory can append a folder name directly.
     */
    private String buildPhotoDirectoryPath(Resources resources) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().toString())
                .append(File.separator)
                .append("Pictures")
                .append(File.separator)
                .append(resources.getString(R.string.app_name))
                .append(File.separator);
        return pathBuilder.toString();
    }

    @Override
    public void removeClient(ClientSession session, String folderPath) {
        Log.i("RepositoryImpl", "removeClient nameClient " + session.getName());
        // Each call makes a new single-thread executor, shut down once its task is done.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        DeleteAlbumTask task = new DeleteAlbumTask(context, session, store, folderPath);
        executor.execute(task);
        executor.shutdown();
    }

    @Override
    public void saveSession() {
        store.saveNewClient(client, photos);
    }

    @Override
    public void sendFeedback(String name, String mail, String message, ResultCallback callback) {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        PostFeedbackTask postFeedbackTask = new PostFeedbackTask(context, name, mail, message, callback, mainHandler);
        executorService.execute(postFeedbackTask);
        executorService.shutdown();
    }

    @Override
    public void setDistance(int distance) {
        client.setDistance(distance);
    }

    @Override
    public ClientSession getClient() {
        return client;
    }

    @Override
    public void setClient(ClientSession client) {
        this.client = client;
    }

    @Override
    public void setPhotos(List<CapturedPhoto> list) {
        Log.i("RepositoryImpl", " setListPhoto list.size = " + list.size());
        int listLength = list.size();
        // Drops the few extra frames just past 20, 50 or 100 captures
        if (listLength > 20 && listLength < 23) {
            list = list.subList(0, 20);
        } else if (listLength > 50 && listLength < 53) {
            list = list.subList(0, 50);
        } else if (listLength > 100 && listLength < 103) {
            list = list.subList(0, 100);
        }
        this.photos = list;
        Log.i("RepositoryImpl", " setListPhoto this.listImages.size = " + this.photos.size());
    }

    @Override
    public void createPhotoDirectory(Resources resources) {
        String path = buildPhotoDirectoryPath(resources);
        createDirectory(path);
    }

    @Override
    public void loadPhotos(ResultCallback callback) {
        photos = store.getPhotoList(client);
        if (photos == null || photos.size() == 0) {
            callback.onError(new Throwable("No data"));
        } else {
            callback.onComplete();
        }
    }

    @Override
    public void clearPhotos() {
        store.removeLastClient();
    }

    @Override
    public List<CapturedPhoto> getPhotos() {
        Log.i("RepositoryImpl", " getListPhoto list.size = " + photos.size());
        return photos;
    }

    @Override
    public String getPhotoDirectory(Resources resources) {
        if (client.getFolderPath() == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH.mm.ss_dd.MM.yy", Locale.US);
            String dateString = dateFormat.format(new Date(System.currentTimeMillis())).toLowerCase();
            StringBuilder builder = new StringBuilder();
            builder.append(buildPhotoDirectoryPath(resources))
                    .append(client.getName())
                    .append("_")
                    .append(dateString)
                    .append(File.separator);
            String path = builder.toString();
            client.setFolderPath(path);
            createDirectory(path);
        }
        return client.getFolderPath();
    }

    @Override
    public void loadClients(ResultCallback<List<ClientSession>> callback) {
        List<ClientSession> clients = store.getClientList();
        callback.onSuccess(clients);
    }

    @Override
    public void calculateGaze(ResultCallback<List<GazeSample>> callback) {
        // A distance of 0 counts as unset and is replaced by 100 in the client itself, so it stays
        // 100 afterwards.
        if (client.getDistance() == 0) {
            client.setDistance(100);
        }

        // This local list holds only selected photos and shadows the field for the rest of the
        // method.
        List<CapturedPhoto> photos = new ArrayList<>();
        for (CapturedPhoto item : this.photos) {
            if (item.isSelected()) {
                photos.add(item);
            } else {
                Log.e("RepositoryImpl", "model not checked");
            }
        }
        List<GazeSample> models = new ArrayList<>();
        if (photos.size() == 0) {
            callback.onError(new Throwable("List size is null"));
            return;
        }
        // The first selected photo is the baseline, so its own sample has all shifts 0.
        CapturedPhoto baseModel = photos.get(0);
        if (baseModel.getLeftPupil() == null || baseModel.getRightPupil() == null) {
            Log.e("RepositoryImpl", "baseModel.getLeftPupil() ******************************* ");
            callback.onError(new Throwable("Base item is empty"));
            return;
        }
        // The index starts at 1 and grows only when a sample is made, so skipped photos leave no
        // gaps.
        int i = 1;
        long elapsedTime = 0;
        long timeStampPrevious = 0;
        long timeStampDiff = 0;

        for (CapturedPhoto model : photos) {
            if (model.isSelected()) {
                // A photo missing a pupil is skipped without stopping the loop and without
                // updating the previous timestamp.
                if (model.getLeftPupil() == null || model.getRightPupil() == null) {
                    continue;
                }
                // The first sample gets a time difference and elapsed time of 0.
                if (timeStampPrevious == 0) {
                    timeStampDiff = 0;
                } else {
                    timeStampDiff = model.getTimestamp() - timeStampPrevious;
                }
                int index = i++;
                // For timestamps 1000, 1040 and 1100 the elapsed times come out as 0, 40 and 100:
                // each difference is measured from the last photo that produced a sample and added
                // to the running total.
                GazeSample gazeSample = new GazeSample(index, model.getLeftPupil(), model.getRightPupil(), timeStampPrevious == 0 ? 0 : (int) (elapsedTime + timeStampDiff));
                // A left pupil with x or y exactly 0 ends the loop with break, so all later photos
                // are dropped, not only this one.
                if (model.getLeftPupil() != null && model.getRightPupil() != null && model.getLeftPupil().x != 0 && model.getLeftPupil().y != 0) {
                    gazeSample.setLeftDx(model.getLeftPupil().x - baseModel.getLeftPupil().x);
                    gazeSample.setLeftDy(model.getLeftPupil().y - baseModel.getLeftPupil().y);
                    gazeSample.setRightDx(model.getRightPupil().x - baseModel.getRightPupil().x);
                    gazeSample.setRightDy(model.getRightPupil().y - baseModel.getRightPupil().y);

                    // Angle from the pupil shift at the client's distance, divided by the elapsed seconds
                    double sin = gazeSample.getLeftDx() / Math.sqrt(Math.pow(client.getDistance(), 2) - Math.pow(gazeSample.getLeftDx(), 2) - Math.pow(gazeSample.getLeftDy(), 2));
                    double avs = Math.atan(sin);
                    // Example with distance 100, shift 6 by 8 and 40 ms: sqrt(10000-36-64) is
                    // about 99.5, 6/99.5 is about 0.0603, atan gives about 0.0602 rad, and over
                    // 0.04 s that is about 1.51 rad/s; for the first sample time is 0, so the
                    // result is NaN and is stored as 0.
                    double time = (double) timeStampDiff / 1000;
                    double velocity = avs / time;
                    gazeSample.setVelocityX(velocity);

                    sin = gazeSample.getLeftDy() / Math.sqrt(Math.pow(client.getDistance(), 2) - Math.pow(gazeSample.getLeftDx(), 2) - Math.pow(gazeSample.getLeftDy(), 2));
                    avs = Math.atan(sin);
                    velocity = avs / time;
                    gazeSample.setVelocityY(velocity);

                    // The right eye uses the same formula with its own shifts; a shift longer than
                    // the distance makes the root NaN, which ends up as 0.
                    double distance = Math.pow(client.getDistance(), 2);
                    sin = gazeSample.getRightDx() / Math.sqrt(distance - Math.pow(gazeSample.getRightDx(), 2) - Math.pow(gazeSample.getRightDy(), 2));
                    avs = Math.atan(sin);
                    velocity = avs / time;
                    gazeSample.setVelocityRightX(velocity);

                    distance = Math.pow(client.getDistance(), 2);
                    sin = gazeSample.getRightDy() / Math.sqrt(distance - Math.pow(gazeSample.getRightDx(), 2) - Math.pow(gazeSample.getRightDy(), 2));
                    avs = Math.atan(sin);
                    velocity = avs / time;
                    gazeSample.setVelocityRightY(velocity);

                    models.add(gazeSample);

                    // Nothing is added for the first sample, whose difference is 0 anyway.
                    if (timeStampPrevious != 0) {
                        elapsedTime += timeStampDiff;
                    }
                    // Updated only for photos that produced a sample, so a difference spans any
                    // skipped photos.
                    timeStampPrevious = model.getTimestamp();
                } else {
                    Log.i("RepositoryImpl", " getPupilData: break ");
                    break;
                }
            }
        }
        // The list may hold fewer samples than there were selected photos, because of skipped
        // frames or an early break.
        callback.onSuccess(models);
        callback.onComplete();
    }
}
