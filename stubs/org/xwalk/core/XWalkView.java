package org.xwalk.core;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Crosswalk's XWalkView (a renderer, not served by any registry): a plain View that
 * renders nothing. It keeps the current URL, hands the page's navigation to its resource client
 * as the real view does, loads what the client leaves, and reloads the current page on reload.
 */
public class XWalkView extends View {
    public static final int RELOAD_NORMAL = 0;
    private static final String TAG = "XWalkView";

    private XWalkResourceClient resourceClient;
    private String url;

    public XWalkView(Context context) {
        super(context);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    /**
     * Ignores content and renders nothing, while Crosswalk shows content when given and otherwise
     * fetches url.
     */
    public void load(String url, String content) {
        this.url = url;
        Log.d(TAG, "load: " + url);
    }

    public void reload(int mode) {
        Log.d(TAG, "reload: " + url);
    }

    public String getUrl() {
        return url;
    }

    /**
     * What the page does when it navigates to url: the resource client may take it over;
     * otherwise the view loads it.
     */
    public void navigate(String url) {
        if (resourceClient == null || !resourceClient.shouldOverrideUrlLoading(this, url)) {
            load(url, null);
        }
    }
}
