/*
 * Int-only wrappers over ConfigPrefs; a missing key reads as 0.
 */
package com.rallavia.jp2011.util;

public class IntPrefs {
    public static int getInt(String key) {
        return (int) ConfigPrefs.get(key, 0);
    }

    public static void putInt(String key, int value) {
        ConfigPrefs.put(key, value);
    }
}
