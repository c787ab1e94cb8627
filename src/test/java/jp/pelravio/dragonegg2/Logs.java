/*
 * Gathers just the message text for one tag from Robolectric's log store into a new list; it is
 * empty when nothing was logged under that tag.
 */
package jp.pelravio.dragonegg2;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The messages the app logged under one tag, oldest first.
 */
public final class Logs {
    private Logs() {}

    public static List<String> of(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
