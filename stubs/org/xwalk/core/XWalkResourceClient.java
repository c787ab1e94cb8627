package org.xwalk.core;

/**
 * Stand-in for Crosswalk's XWalkResourceClient (not served by any registry): by default the view
 * loads every URL the page navigates to.
 */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
