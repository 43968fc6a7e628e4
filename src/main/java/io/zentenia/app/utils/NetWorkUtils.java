/*
 * Reports whether the device has a usable network by asking the Android connectivity service,
 * through the application context, for the active connection.
 */
package io.zentenia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.zentenia.app.FxApp;

/**
 * 网络工具类
 */
public class NetWorkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) FxApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     *
     * @return true 可用 false 不可用
     */
    public static boolean isAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();

        // A null result means no active connection, so it counts as unavailable; the null check
        // must come first.
        return (networkInfo != null && networkInfo.isAvailable());
    }
}
