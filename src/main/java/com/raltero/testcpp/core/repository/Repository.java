/*
 * Defines the session data layer the app uses: it keeps the current client session and its
 * captured photos, persists and removes them, lists stored clients, turns the photos into gaze
 * samples and sends feedback. Results of loading and calculating come back through ResultCallback
 * rather than return values.
 */
package com.raltero.testcpp.core.repository;

import android.content.res.Resources;

import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.model.GazeSample;

import java.util.List;

public interface Repository {

    void saveSession();

    void setDistance(int distance);
    void setClient(ClientSession client);
    /**
     * Sets the photos that saveSession stores and calculateGaze reads.
     */
    void setPhotos(List<CapturedPhoto> photos);
    void removeClient(ClientSession client, String folderPath);
    void createPhotoDirectory(Resources resources);

    void sendFeedback(String email, String name, String message, ResultCallback callback);

    ClientSession getClient();
    String getPhotoDirectory(Resources resources);
    List<CapturedPhoto> getPhotos();

    void loadPhotos(ResultCallback callback);
    void clearPhotos();
    /**
     * Works on the photos set by setPhotos or loadPhotos and on the current client's distance.
     */
    void calculateGaze(ResultCallback<List<GazeSample>> callback);

    void loadClients(ResultCallback<List<ClientSession>> callback);
}
