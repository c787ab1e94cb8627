/*
 * Only logs and returns a new instance, where Firebase reads the app's options and registers the
 * default app.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for FirebaseApp (not served by any registry): initialization only logs.
 */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp");
        return new FirebaseApp();
    }
}
