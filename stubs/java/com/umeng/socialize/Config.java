// Stand-in for the Umeng share SDK's com.umeng.socialize.Config (the share service is not rebuilt here).
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    /** The SDK shows this while a platform app loads; with no platform app on the device nothing loads. */
    public static Dialog dialog;
}
