package org.chromium.base;

import java.util.Arrays;

/**
 * Stand-in for Chromium's CommandLine (Crosswalk, not served by any registry): keeps the switches
 * of the first init for the rest of the process.
 */
public class CommandLine {
    private static String[] switches;

    public static boolean isInitialized() {
        return switches != null;
    }

    /**
     * Keeps the raw args, while Chromium parses them into switches.
     */
    public static void init(String[] args) {
        if (switches == null) {
            switches = args == null ? new String[0] : Arrays.copyOf(args, args.length);
        }
    }
}
