/*
 * Reads the width from the context's current display metrics on every call rather than caching it
 * once.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;

/**
 * 画面サイズの取得
 */
public class DisplayInfo {
    private final Context context;

    public DisplayInfo(Context context) {
        this.context = context;
    }

    /**
     * The screen width in pixels.
     */
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
