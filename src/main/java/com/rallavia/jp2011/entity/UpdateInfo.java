package com.rallavia.jp2011.entity;

/**
 * The update server's answer, read by Gson. Every field arrives as a string.
 */
public class UpdateInfo {
    private String version;
    private String packagesize;
    private String description;
    private String url;

    public String getVersion() { return version; }
    public String getPackagesize() { return packagesize; }
    public String getDescription() { return description; }
    public String getUrl() { return url; }
}
