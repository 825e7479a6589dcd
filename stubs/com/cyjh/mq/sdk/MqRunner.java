// 替身：脚本引擎 SDK（这里没有），只记脚本和是否在跑
package com.cyjh.mq.sdk;

import android.util.Log;

public class MqRunner {

    private static final MqRunner instance = new MqRunner();
    private String scriptFile;
    private volatile boolean started;

    public static MqRunner getInstance() {
        return instance;
    }

    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public void runScript() {
        started = true;
        Log.i("MqRunner", "runScript " + scriptFile);
    }

    public void stop() {
        started = false;
    }

    public boolean isScriptStarted() {
        return started;
    }

}
