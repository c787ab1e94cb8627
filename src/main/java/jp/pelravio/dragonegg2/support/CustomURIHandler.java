/*
 * Turns a URL string into an action object. An empty string gets a handler whose run does nothing
 * and whose canHandle is false. A string with the "#start_web:" marker and a parsable target gets
 * a handler that starts an ACTION_VIEW activity for that target. Anything else falls back to the
 * do-nothing handler. Callers get the object from handler(), may check canHandle(), then call
 * run() with a Context.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class CustomURIHandler {
    /**
     * The checks run in order, so an empty string never reaches the marker test; url must not be
     * null because the first check calls isEmpty on it.
     */
    public static Handler handler(String url) {
        return
                DefaultHandler.matches(url) ? new DefaultHandler() :
                ExternalWebBrowserHandler.matches(url) ? new ExternalWebBrowserHandler(url) :
                new DefaultHandler();
    }

    public interface Handler {
        /**
         * Static interface methods are not inherited, so this one is never what handler() calls;
         * each class declares its own private matches.
         */
        static boolean matches(String urlStr) {
            return false;
        }

        void run(Context context);
        /**
         * False for DefaultHandler and true for ExternalWebBrowserHandler, so callers can tell
         * whether run will do anything.
         */
        boolean canHandle();
    }

    public static class DefaultHandler implements Handler {
        private static boolean matches(String urlStr) {
            return urlStr.isEmpty();
        }

        @Override
        public void run(Context context) {}

        @Override
        public boolean canHandle() {
            return false;
        }
    }

    public static class ExternalWebBrowserHandler implements Handler {
        private static final String PATTERN = "#start_web:";
        private final Uri toOpenURI;

        /**
         * The constructor parses again, and handler() only constructs after this check passes, so
         * the stored URI is non-null there.
         */
        private static boolean matches(String urlStr) {
            return urlStr.contains(PATTERN) && parseURI(urlStr) != null;
        }

        ExternalWebBrowserHandler(String urlStr) {
            toOpenURI = parseURI(urlStr);
        }

        /**
         * Takes only the text between the first and second marker. A missing or empty part
         * yields null.
         */
        static Uri parseURI(String urlStr){
            String[] parts = TextUtils.split(urlStr, PATTERN);
            Uri uri;
            try {
                uri = parts[1].isEmpty() ? null : Uri.parse(parts[1]);
            } catch (Exception e) {
                uri = null;
            }
            return uri;
        }

        @Override
        public void run(Context context) {
            Intent i = new Intent(Intent.ACTION_VIEW, toOpenURI);
            // Needed to start an activity from a Context that is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure such as no app accepting the intent is only logged.
                context.startActivity(i);
            } catch (Exception e) {
                Log.d("DGEG", "error: " + e.getLocalizedMessage());
            }
        }

        @Override
        public boolean canHandle() {
            return true;
        }
    }
}
