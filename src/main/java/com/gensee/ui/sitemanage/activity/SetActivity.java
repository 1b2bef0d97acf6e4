/*
 * Settings screen that lets the user log out after confirming, open the account center, and clear
 * the app's internal and external cache directories while showing their combined size. onCreate
 * inflates the layout, then assignViews wraps the root view in SetHolder, which wires the click
 * listeners and starts the first size query in initComp. Sizes are computed on a ThreadPool worker
 * and handed back through a post on the size label, so the text changes on the UI thread. After a
 * clear, the size is queried again so the label reflects the emptied folders.
 */
package com.gensee.ui.sitemanage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.holder.ExitHolder;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.webcast.R;

public class SetActivity extends BackgroudLoginActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setStatusBar(Color.WHITE);
        assignViews();
    }


    private void assignViews() {
        rootView = findViewById(R.id.activity_set);
        // rootView and baseHolder are inherited fields, not declared in this class; the holder
        // gets null params.
        baseHolder = new SetHolder(rootView, null);
    }

    private class SetHolder extends BaseHolder {
        /**
         * ivCacheSize shows the formatted cache size and tvLoginOut opens the logout dialog; both
         * are assigned in initComp before anything reads them.
         */
        private TextView  ivCacheSize, tvLoginOut;

        public SetHolder(View rootView, Object params) {
            super(rootView, params);
        }

        @Override
        protected void initComp(Object o) {
            ivCacheSize = (TextView) findViewById(R.id.iv_cache_size);
            tvLoginOut = (TextView) findViewById(R.id.tv_login_out);

            tvLoginOut.setOnClickListener(this);
            findViewById(R.id.rl_account_center).setOnClickListener(this);
            findViewById(R.id.rl_clear_cache).setOnClickListener(this);
            reqCacheSize();
        }

        @Override
        protected void initData(Object o) {

        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login_out:
                    // Two-button confirm dialog: the first button only dismisses, while the second
                    // dismisses and then logs out through a new ExitHolder on the same root view.
                    showErrMsg("", getString(R.string.gl_sure_to_logout), getString(R.string.cancel), getResources().getColor(R.color.gl_dialog_btn_text2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.gl_exit), getResources().getColor(R.color.gl_dialog_btn_text1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new ExitHolder(getRootView(), null).logout(1);
                        }
                    }, null);
                    break;
                case R.id.rl_account_center:
                    //账号中心
                    startActivity(new Intent(SetActivity.this, AccountCenterActivity.class));
                    break;
                case R.id.rl_clear_cache:
                    //清楚缓存
                    try {
                        // Both cache directories are deleted before the size is requested again;
                        // if either deletion throws, the catch logs it, the size is not refreshed
                        // and no toast is shown.
                        FileUtil.deleteFile(getCacheDir());
                        FileUtil.deleteFile(getExternalCacheDir());
                        reqCacheSize();
                        GenseeToast.showToast(getContext(), "     " + getString(R.string.gl_cache_cleared) + "     ", true, R.drawable.warming_bg, R.drawable.diagnose_ok);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GenseeLog.d(TAG, e.getMessage());
                    }
                    break;
            }
        }
        /**
         * 查询缓存大小
         */
        private void reqCacheSize() {
            // Resets the label to 0kb at once so a stale value is not shown while the worker sums
            // both folders; a failure in either getFolderSize call reports 0 for the total.
            updateCache(0);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long size = 0;
                    try {
                        size = GenseeUtils.getFolderSize(getCacheDir());
                        size += GenseeUtils.getFolderSize(getExternalCacheDir());
                    } catch (Exception e) {
                        e.printStackTrace();
                        size = 0;
                    }
                    updateCache(size);
                }
            });
        }

        private void updateCache(final long cacheSize) {
            // Integer division truncates to whole kilobytes: 1536 bytes becomes "1kb", and
            // anything under 1024 bytes shows as "0kb".
            final String size = String.format("%dkb", cacheSize / 1024);
            // View.post queues the text change on the UI thread, which is why the worker in
            // reqCacheSize can call this method directly.
            ivCacheSize.post(new Runnable() {
                @Override
                public void run() {
                    ivCacheSize.setText(size);
                }
            });
        }
    }
}
