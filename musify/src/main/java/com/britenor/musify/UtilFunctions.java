package com.britenor.musify;

import android.os.Build;

public class UtilFunctions {

    /**
     * Big notifications came with Jelly Bean (API 16).
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Lock-screen controls (RemoteControlClient) came with Ice Cream Sandwich (API 14).
     */
    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
