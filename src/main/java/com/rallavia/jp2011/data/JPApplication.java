/*
 * Application subclass that runs at process start. It stores itself in a static field so code
 * without a Context can reach it, starts the hot-patch library with the app's version name, and
 * then hands itself to ConfigPrefs. The patch listener only builds and logs a message for each
 * load report it receives. getInstance returns null until onCreate has run.
 */
package com.rallavia.jp2011.data;

import android.app.Application;

import com.rallavia.jp2011.util.AppUtils;
import com.rallavia.jp2011.util.ConfigPrefs;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class JPApplication extends Application {
    private static JPApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initSophix();

        // ConfigPrefs reads and writes through this context, so no preference call can work before
        // this line has run.
        ConfigPrefs.setContext(this);
    }

    public static JPApplication getInstance() {
        return instance;
    }

    private void initSophix() {
        String appVersion = AppUtils.getVersionName(this);

        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(true)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        String message = "mode:" + mode + " code:" + code + " Version:" + handlePatchVersion + " info:" + info;
                        if (code == 1) {
                            message += " 表明补丁加载成功";
                        } else if (code == 12) {
                            message += " 表明新补丁生效需要重启. 开发者可提示用户或者强制重启";

                        } else {
                            message += " 其它错误信息," + info;
                        }
                        AppUtils.logError("HotFix:" + message);
                    }
                }).initialize();
    }
}
