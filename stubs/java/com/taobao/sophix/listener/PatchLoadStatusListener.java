/*
 * Stand-in for the hot-fix service's callback (see SophixManager in stubs/).
 */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
