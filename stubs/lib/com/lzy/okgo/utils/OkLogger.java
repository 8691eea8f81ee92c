// Stand-in for OkGo 3 (logs nothing): only the members this app calls.
package com.lzy.okgo.utils;

public class OkLogger {
    public static void debug(String tag, boolean isLogEnable) {
    }
}
