package com.rallavia.jp2011.entity;

/**
 * The patch server's answer, read by Gson. error 0 means version holds the newest patch.
 */
public class HotFixInfo {
    private int error;
    private int version;

    public int getError() { return error; }
    public int getVersion() { return version; }
}
