/*
 * Creates one SessionRepository when the process starts and shares it statically through
 * getDataStore, which returns null until onCreate has run; Firebase is then initialized.
 */
package com.raltero.testcpp;

import android.app.Application;

import com.raltero.testcpp.core.repository.Repository;
import com.raltero.testcpp.core.repository.SessionRepository;

public class App extends Application {

    private static Repository dataStore;

    public static Repository getDataStore() {
        return dataStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dataStore = new SessionRepository(this);
        com.google.firebase.FirebaseApp.initializeApp(this);
    }

}
