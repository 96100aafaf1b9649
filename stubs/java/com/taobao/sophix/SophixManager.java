/*
 * Stand-in for the hot-fix service's client (com.taobao.sophix). The real
 * service downloads and applies patches from its server, which can't be had
 * here: this stand-in keeps the settings it is given and, when asked for a
 * patch, tells the listener that there is no new patch.
 */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    /** Code the listener receives when the service has no new patch. */
    public static final int CODE_REQ_NOUPDATE = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application application;
    private String appVersion;
    private PatchLoadStatusListener listener;
    private int patchVersion;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application application) {
        this.application = application;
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
        if (application == null || appVersion == null) {
            throw new IllegalStateException("setContext and setAppVersion come before initialize");
        }
    }

    /** Asks for a new patch; with no patch server there is never one. */
    public void queryAndLoadNewPatch() {
        if (listener != null) {
            listener.onLoad(0, CODE_REQ_NOUPDATE, "no new patch for version " + appVersion, patchVersion);
        }
    }
}
