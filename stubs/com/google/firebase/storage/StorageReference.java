package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage's StorageReference: an object path in a local bucket folder.
 */
public class StorageReference {
    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    /**
     * An empty pathString is accepted here, while Firebase throws IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(new File(object, pathString));
    }

    /**
     * Copies the object into destinationFile off the calling thread.
     */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(object, destinationFile);
    }
}
