/*
 * Callback for passing on an activity's request code, result code and data.
 */
package com.gensee.glive;

import android.content.Intent;

/**
 * Activity返回结果处理类
 */
public interface OnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
