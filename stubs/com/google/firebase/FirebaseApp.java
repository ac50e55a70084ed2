/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase remote config is not served, and there is
 * no Firebase project here): initialising only makes the one app instance.
 */
package com.google.firebase;

import android.content.Context;

/**
 * The Firebase app of this process.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    /** @return the app, made on the first call */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here; Firebase returns null without default options.
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
