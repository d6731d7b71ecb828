// Stand-in for com.instacart.library.truetime.TrueTime (network time): stands for the time server; once
// initialized (TrueTime.build().initialize()) it answers the current time from the system clock.
package com.instacart.library.truetime;

import java.io.IOException;
import java.util.Date;

public class TrueTime {

    private static volatile boolean sInitialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    public void initialize() throws IOException {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static Date now() {
        if (!sInitialized) {
            throw new IllegalStateException("TrueTime is not initialized");
        }
        return new Date();
    }
}
