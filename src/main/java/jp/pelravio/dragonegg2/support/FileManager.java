/*
 * Downloads one object from Firebase Storage into a local file. The path is resolved under a fixed
 * bucket root, and the outcome goes to the caller's success or failure listener; ResourceManager
 * uses this for its archive downloads.
 */
package jp.pelravio.dragonegg2.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class FileManager {
    static void download(String path, File file, OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccessListener, OnFailureListener onFailureListener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        StorageReference targetRef = storageReference.child(path);
        // Returns at once; one of the listeners runs later, when the transfer ends.
        targetRef.getFile(file)
                    .addOnSuccessListener(onSuccessListener)
                    .addOnFailureListener(onFailureListener);
    }
}
