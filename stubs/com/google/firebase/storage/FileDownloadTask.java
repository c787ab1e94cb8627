/*
 * Copies a local file on its own thread and posts the outcome to the main looper.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's FileDownloadTask: copies a local bucket object into a file on a
 * thread of its own, then calls the success listeners, or the failure listeners where the object
 * is missing or the copy fails, on the main thread.
 */
public class FileDownloadTask {
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public class TaskSnapshot {
    }

    FileDownloadTask(final File object, final File destination) {
        new Thread(() -> {
            Exception failure = null;
            try {
                if (!object.isFile()) throw new FileNotFoundException("Object does not exist: " + object);
                Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                failure = e;
            }
            final Exception result = failure;
            new Handler(Looper.getMainLooper()).post(() -> finish(result));
        }).start();
    }

    /**
     * Listeners added after this runs never fire here, unlike Play services tasks, which still
     * call late listeners.
     */
    private synchronized void finish(Exception failure) {
        if (failure == null) {
            TaskSnapshot snapshot = new TaskSnapshot();
            for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) listener.onSuccess(snapshot);
        } else {
            for (OnFailureListener listener : failureListeners) listener.onFailure(failure);
        }
    }

    public synchronized FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public synchronized FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }
}
