// Stand-in for the Sophix hot-patch SDK. There is no patch service, so every load attempt reports
// to the listener that no patch was loaded.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final String TAG = "SophixManager";
    /** Neither 1 (loaded) nor 12 (loaded, restart needed). */
    private static final int CODE_NO_PATCH = 6;
    private static final int MODE_NONE = 0;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean enableDebug;
    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** Accepted only: no patch is ever downloaded, so nothing needs decrypting. */
    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        report("no local patch to load for app version " + appVersion);
    }

    public void queryAndLoadNewPatch() {
        report("no patch service: no new patch for app version " + appVersion);
    }

    private void report(String info) {
        if (context == null) {
            info += " (no context set)";
        }
        if (enableDebug) {
            Log.d(TAG, info);
        }
        if (listener != null) {
            listener.onLoad(MODE_NONE, CODE_NO_PATCH, info, 0);
        }
    }
}
