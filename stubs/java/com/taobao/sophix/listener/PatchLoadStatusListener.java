// Stand-in for the Sophix hot-patch SDK listener: told how each patch load attempt ended.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
