/*
 * Copies every entry of a named private preferences file into the app's default preferences once.
 * Afterwards it sets a "migrated" flag in the old file so later calls skip the copy. The public
 * method resolves both files from a Context and passes them to the private one.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class PreferenceMigrator {
    private static final String MIGRATED_KEY = "migrated";

    public static void migrate(String fromString, Context context) {
        SharedPreferences oldSP         = context.getSharedPreferences(fromString, Context.MODE_PRIVATE);
        SharedPreferences newSP         = PreferenceManager.getDefaultSharedPreferences(context);

        migrate(oldSP, newSP);
    }

    private static void migrate(SharedPreferences oldSP, SharedPreferences newSP) {
        // The flag lives in the old file, so a copy that was never committed leaves it unset and
        // the next call tries again.
        if (!oldSP.getBoolean(MIGRATED_KEY, false)) {
            SharedPreferences.Editor newEditor = newSP.edit();

            Map<String, ?> records = oldSP.getAll();

            // Values of any other type, such as string sets, are not copied; keys already present
            // in the new file are overwritten.
            for(Map.Entry<String, ?> entry : records.entrySet()) {
                Object v = entry.getValue();
                if(v instanceof String){
                    newEditor.putString(      entry.getKey(), (String)v);
                }else if(v instanceof Boolean){
                    newEditor.putBoolean(     entry.getKey(), (Boolean)v);
                }else if(v instanceof Integer){
                    newEditor.putInt(         entry.getKey(), (Integer)v);
                }else if(v instanceof Long){
                    newEditor.putLong(        entry.getKey(), (Long)v);
                }else if(v instanceof Float){
                    newEditor.putFloat(       entry.getKey(), (Float)v);
                }
            }

            // commit writes synchronously and reports success, and the flag is written only after
            // the copy succeeds.
            boolean result = newEditor.commit();
            if (result) {
                // If this write fails, the next call copies again and overwrites newer values in
                // the default file with the old ones.
                boolean oldResult = oldSP.edit().putBoolean(MIGRATED_KEY, true).commit();
                if (oldResult) {
                    Log.d("migration", "マイグレーション成功");
                }
            }
        }
    }
}
