/*
 * Mutable fields that LaunchStateStore reads from and saves to file.
 */
package com.rallavia.jp2011.data;

public class LaunchState {
    public String deviceId = null;
    public String password = null;
    public boolean firstLaunch = false;
    public boolean agreed = false;
}
