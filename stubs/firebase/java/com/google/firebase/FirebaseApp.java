/*
 * Stand-in for Firebase (FirebaseApp), used only by the Remote Config stand-in: no registry here
 * serves Firebase.
 */
package com.google.firebase;

import android.content.Context;

/**
 * One app per Application object. A new Application (for example a new Robolectric test) gets a
 * new FirebaseApp, and with it a fresh FirebaseRemoteConfig.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseApp(applicationContext);
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized; call initializeApp first");
        }
        return instance;
    }
}
