package com.gensee.app;

import android.os.Environment;

public class ConfigApp {

    /** Folder of the app's downloads (the upgrade package) on the external storage. */
    public static final String ROOTPAHT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webcast/";
}
