package com.gensee.glivesdk.glive;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with NEW_TASK | CLEAR_TASK by BaseActivity.killProcess: the task is cleared down to this
 * screen, which closes itself and ends the process.
 */
public class TmpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
