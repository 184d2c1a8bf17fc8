// Stand-in for the Sophix hot-patch SDK. There is no patch service, so every load attempt reports
// to the listener that no patch was loaded.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    /** Neither 1 (loaded) nor 12 (loaded, restart needed). */
    private static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private String appVersion;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        report("no local patch for app version " + appVersion);
    }

    public void queryAndLoadNewPatch() {
        report("no patch service: no new patch for app version " + appVersion);
    }

    private void report(String info) {
        if (listener != null) {
            listener.onLoad(0, CODE_NO_PATCH, info, 0);
        }
    }
}
