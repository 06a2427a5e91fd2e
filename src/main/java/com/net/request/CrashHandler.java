/*
 * Replaces the process-wide default uncaught-exception handler after saving the previous one. Each
 * crash goes to SdkClient first and reaches the saved handler only when SdkClient reports it
 * unhandled.
 */
package com.net.request;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void install(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handled = SdkClient.getInstance().handleUncaught(thread, ex);
        // The saved handler can be null when none was installed before; then nothing else runs
        // after SdkClient.
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
