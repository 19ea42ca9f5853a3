/*
 * Declares the storage operations for client sessions and their photos: save a client with photos,
 * remove one client or the last, and list both.
 */
package com.raltero.testcpp.database;

import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;

import java.util.List;

public interface AlbumRemover {
    void saveNewClient(ClientSession client, List<CapturedPhoto> photoList);

    void removeClient(ClientSession client);

    void removeLastClient();

    List<ClientSession> getClientList();

    List<CapturedPhoto> getPhotoList(ClientSession client);
}
