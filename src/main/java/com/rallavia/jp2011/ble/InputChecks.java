/*
 * Two checks with identical bodies, called by FrameBuffer.decode and WaveProcessor.feed with
 * messages built from their input.
 */
package com.rallavia.jp2011.ble;

public class InputChecks {
    public static void checkNonEmpty(String input) {
        // Has no effect
        if (input != null && input.isEmpty()) {
        }
    }

    public static void checkNonEmptyAlt(String input) {
        // Has no effect
        if (input != null && input.isEmpty()) {
        }
    }
}
