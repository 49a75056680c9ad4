// Stand-in for the host runtime's main Activity (the runtime that loads the app and runs its scripts).
// Only the members the project's files call; it keeps what it is given and hands it back.
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.vm.Function;

public class KonyMain extends Activity {
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static boolean aF;
    private static KonyMain current;
    private static Function uncaughtExceptionHandler;
    private static Handler scriptHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public static KonyMain getActivityContext() {
        return current;
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static Context getAppContext() {
        return current == null ? null : current.getApplicationContext();
    }

    /** Screen width in pixels. */
    public int ae() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int af() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static void setUncaughtExceptionHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public static void postOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void a(Runnable task) {
        postOnMainThread(task);
    }

    /** The handler that runs a script Function (msg.obj) with the message's "key0" value on the main thread. */
    public static synchronized Handler T() {
        if (scriptHandler == null) {
            scriptHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj instanceof Function) {
                        try {
                            ((Function) msg.obj).execute(new Object[] { msg.getData().getSerializable("key0") });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            };
        }
        return scriptHandler;
    }
}
