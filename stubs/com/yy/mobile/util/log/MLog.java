package com.yy.mobile.util.log;

import android.util.Log;

/**
 * Stand-in for the host app's logger, which is not part of this project: hands on to android.util.Log.
 */
public class MLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
