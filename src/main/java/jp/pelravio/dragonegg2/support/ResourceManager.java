package jp.pelravio.dragonegg2.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Downloads queued resource archives for each Type from Firebase Storage and unpacks each one into
 * a directory named after the type. Progress lives in SharedPreferences. Each type has a
 * comma-separated queue of pending paths, and startDownload walks the types in declaration order.
 * Each finished download records its path as the last one downloaded, drops the queue head and
 * moves on, until every queue is empty and onComplete runs. The class also stores download flags
 * and a checked version, and builds a JSON map from type value to last downloaded path.
 */
public class ResourceManager {
    /**
     * value is the code written into the version map; declaration order sets the order of the
     * download walk.
     */
    public enum Type {
        sounds(1);

        int value;

        Type(int value) {
            this.value = value;
        }

        public static Type first() {
            return values()[0];
        }

        /**
         * Returns null for a value no constant carries.
         */
        public static Type get(int value) {
            for (Type type : values()) {
                if (value == type.value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Uses ordinal, not value; the last constant returns null, which ends both walks.
         */
        public Type next() {
            int nextValue = ordinal() + 1;
            return nextValue == values().length ? null : values()[nextValue];
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    private static String getLastDownloadedResourceKey(Type type) {
        // For sounds this gives "soundsDownloaded"; the queue key below gives "soundsQueue".
        return type.name() + "Downloaded";
    }

    public static String getLastDownloadedResource(SharedPreferences sp, Type type) {
        String key = getLastDownloadedResourceKey(type);
        return sp.getString(key, "");
    }

    private static void saveLastDownloadedResource(SharedPreferences sp, Type type, String value) {
        sp.edit().putString(getLastDownloadedResourceKey(type), value).commit();
    }

    private static String getNextDownloadQueueKey(Type type) {
        return type.name() + "Queue";
    }
    private static String getNextDownloadPath(SharedPreferences sp, Type type) {
        String key = getNextDownloadQueueKey(type);
        // Splitting "" yields [""], so an empty queue returns "" rather than null; "a,b" returns
        // "a".
        String[] ary = sp.getString(key, "").split(",");
        return ary.length == 0 ? null : ary[0];
    }
    private static String dequeueNextDownloadPath(SharedPreferences sp, Type type) {
        String key = getNextDownloadQueueKey(type);
        // An empty queue also gives [""], so size is never 0 here; "a,b" removes "a" and saves
        // "b", and a one-item queue saves "".
        ArrayList<String> ary = new ArrayList<>(Arrays.asList(sp.getString(key, "").split(",")));
        String value;
        if (ary.size() == 0) {
            value = null;
        } else {
            value = ary.remove(0);
            saveNextDownloadQueue(sp, type, ary);
        }
        return value;
    }
    public static void saveNextDownloadQueue(SharedPreferences sp, Type type, ArrayList<String> valueList) {
        // Joins with commas, and an empty list is stored as "".
        sp.edit().putString(getNextDownloadQueueKey(type), Str.implode(valueList, ",")).commit();
    }

    private static String getCheckedVersionKey() {
        return "Checked";
    }
    public static String getCheckedVersion(SharedPreferences sp) {
        String key = getCheckedVersionKey();
        // Defaults to null, unlike the other getters here, which default to "" or false.
        return sp.getString(key, null);
    }
    public static void saveCheckedVersion(SharedPreferences sp, String version) {
        sp.edit().putString(getCheckedVersionKey(), version).commit();
    }

    private static String getDownloadingKey() {
        return "IsDownloading";
    }
    public static boolean isDownloading(SharedPreferences sp) {
        String key = getDownloadingKey();
        // False when never saved.
        return sp.getBoolean(key, false);
    }
    public static void saveDownloading(SharedPreferences sp, boolean downloading) {
        sp.edit().putBoolean(getDownloadingKey(), downloading).commit();
    }

    private static String getQueueDownloadingKey() {
        return "IsQueueDownloading";
    }
    public static boolean isQueueDownloading(SharedPreferences sp) {
        String key = getQueueDownloadingKey();
        // False when never saved.
        return sp.getBoolean(key, false);
    }
    public static void saveQueueDownloading(SharedPreferences sp, boolean downloading) {
        sp.edit().putBoolean(getQueueDownloadingKey(), downloading).commit();
    }

    @SuppressLint("SetWorldReadable")
    private static void download(final Context context, final SharedPreferences sp, final String urlStr, final Type type, final OnCompleteListener onCompleteListener, final OnFailureListener onFailureListener) {
        // The local name replaces slashes, so "sounds/v2.zip" becomes the file "sounds_v2.zip" in
        // the app's files directory.
        File file = context.getFileStreamPath(urlStr.replace("/", "_"));

        FileManager.download(urlStr, file, result -> {
            File typeFile = context.getFileStreamPath(type.name());
            // The second argument false grants the permission to all users, not only the owner.
            typeFile.setReadable(true, false);
            typeFile.setExecutable(true, false);

            UnpackerEx unpacker = new UnpackerEx(typeFile, FileNameMapper.getInstance());
            // Each entry passes through FileNameMapper, so metadata entries are skipped before
            // unpacking.
            ZipUtil.iterate(file, unpacker);
            file.delete();

            // nextDownload took urlStr from the queue head, so the head removed next should equal
            // it; a mismatch is only logged.
            saveLastDownloadedResource(sp, type, urlStr);
            String lastDownloadedPath = dequeueNextDownloadPath(sp, type);
            if (!urlStr.equals(lastDownloadedPath)) {
                Log.d("RManager", "value (" + urlStr + ") is not equals what started download (" + lastDownloadedPath + ")");
            }
            // Continues with the same type, whose queue head is now the next path.
            nextDownload(context, sp, type, onCompleteListener, onFailureListener);
        }, onFailureListener);
    }

    public static void startDownload(Context context, SharedPreferences sp, OnCompleteListener onCompleteListener, OnFailureListener onFailureListener) {
        nextDownload(context, sp, Type.first(), onCompleteListener, onFailureListener);
    }

    /**
     * With queue "a.zip,b.zip", a.zip downloads, the queue becomes "b.zip", b.zip downloads, and
     * the queue becomes "", so the walk moves to the next type, or calls onComplete after the
     * last. If every queue is empty from the start, onComplete runs synchronously.
     */
    private static void nextDownload(Context context, SharedPreferences sp, Type type, OnCompleteListener onCompleteListener, OnFailureListener onFailureListener) {
        String path = getNextDownloadPath(sp, type);
        if (path == null || path.isEmpty()) {
            Type next = type.next();
            if (next == null) {
                onCompleteListener.onComplete();
            } else {
                nextDownload(context, sp, next, onCompleteListener, onFailureListener);
            }
        } else {
            download(context, sp, path, type, onCompleteListener, onFailureListener);
        }
    }

    public static String getVersionMap(SharedPreferences sp) {
        HashMap<String, String> map = new HashMap<>();

        Type type = Type.first();
        do {
            // Gives for example {"1":"sounds/v2.zip"}; a type never downloaded maps to "".
            map.put(""+type.value, getLastDownloadedResource(sp, type));
            type = type.next();
        } while (type != null);

        return new JSONObject(map).toString();
    }
}
