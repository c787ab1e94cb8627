/*
 * Maps a URL to a send action and builds that action's query parameters from stored preferences.
 * getSender finds a shared, statically built sender by checking whether the URL contains a trigger
 * substring. The caller then reads getActionName and passes SharedPreferences to getParams, which
 * returns parameter-name-to-value pairs.
 */
package jp.pelravio.dragonegg2;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PreferenceSender {
    private static final String TAG = "PreferenceSender";

    /**
     * Both triggers use the same action: ON sends ptype and puid, read from the pushType and
     * pushUserId preferences, and OFF sends no parameters.
     */
    private static final HashMap<String, PreferenceSender> SendTriggerPreferenceSenderMap =
            new HashMap<String, PreferenceSender>(){{
                put("PUSH_CHECK_ON", new PreferenceSender("registerPushUserId", new HashMap<String, String>(){{
                    put("ptype", "pushType");
                    put("puid", "pushUserId");
                }}));
                put("PUSH_CHECK_OFF", new PreferenceSender("registerPushUserId", new HashMap<String, String>()));
            }};

    private final String actionName;
    private final HashMap<String, String> queryParamPreferenceKeyMap;

    private PreferenceSender(String actionName, HashMap<String, String> queryParamPreferenceKeyMap) {
        this.actionName = actionName;
        this.queryParamPreferenceKeyMap = queryParamPreferenceKeyMap;
    }

    public static PreferenceSender getSender(String url) {
        Log.d(TAG, "getSender's param url: " + url);
        // HashMap order is unspecified, so a URL containing both triggers may match either one. A
        // URL containing neither returns null, and a null url throws.
        for (Map.Entry<String, PreferenceSender> entry : SendTriggerPreferenceSenderMap.entrySet()) {
            if (url.contains(entry.getKey())) {
                Log.d(TAG, "getSender is matched: " + entry.getKey());
                return entry.getValue();
            }
        }
        Log.d(TAG, "getSender is NOT matched.");
        return null;
    }

    public String getActionName() {
        return actionName;
    }

    public HashMap<String, String> getParams(SharedPreferences sp) {
        HashMap<String, String> result = new HashMap<>();

        for (Map.Entry<String, String> queryParamEntry : queryParamPreferenceKeyMap.entrySet()) {
            // A missing preference becomes an empty string; for example, with pushType unset,
            // ptype maps to "".
            result.put(queryParamEntry.getKey(), sp.getString(queryParamEntry.getValue(), ""));
        }

        return result;
    }
}
