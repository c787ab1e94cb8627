/*
 * Maps any URL's authority and path to local files, where Firebase rejects non-storage URLs.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Firebase Storage (the storage server, not served by any registry): each bucket is
 * a local folder, named by the system property "firebase.storage.root" (default "storage")
 * followed by the bucket's name.
 */
public class FirebaseStorage {
    public static final String ROOT_PROPERTY = "firebase.storage.root";
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /**
     * gs://BUCKET/PATH refers to PATH in the bucket's folder.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        File bucket = new File(System.getProperty(ROOT_PROPERTY, "storage"), uri.getAuthority());
        String path = uri.getPath();
        return new StorageReference(path == null || path.isEmpty() ? bucket : new File(bucket, path));
    }
}
