/*
 * Shows the settings screen: an entry to the account center, the current cache size with a button
 * to clear it, and logout behind a confirmation dialog. onCreate installs a SetHolder on the root
 * view. Its initComp binds the click targets and starts the first cache-size count, and all three
 * actions go through SetHolder.onClick. The cache size is summed on a ThreadPool thread over the
 * internal and external cache directories and posted back to the label.
 */
package com.gensee.glive.manage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.glive.BackgroudLoginActivity;
import com.gensee.glive.manage.holder.ExitHolder;
import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.webcast.R;

public class SetActivity extends BackgroudLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setStatusBar(0xffffffff);
        assignViews();
    }

    private void assignViews() {
        rootView = findViewById(R.id.activity_set);
        // The holder goes into the inherited baseHolder field with a null parameter, which
        // initData ignores.
        baseHolder = new SetHolder(rootView, null);
    }

    private class SetHolder extends BaseHolder {
        private TextView ivCacheSize;
        private TextView tvLoginOut;

        public SetHolder(View rootView, Object param) {
            super(rootView, param);
        }

        @Override
        protected void initData(Object param) {

        }

        @Override
        protected void initComp(Object param) {
            ivCacheSize = (TextView) SetHolder.this.findViewById(R.id.iv_cache_size);
            tvLoginOut = (TextView) SetHolder.this.findViewById(R.id.tv_login_out);
            tvLoginOut.setOnClickListener(SetHolder.this);
            findViewById(R.id.rl_account_center).setOnClickListener(SetHolder.this);
            findViewById(R.id.rl_clear_cache).setOnClickListener(SetHolder.this);
            // Counting starts as soon as the label is bound, so the label reads 0kb until the
            // background sum arrives.
            reqCacheSize();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account_center) {
                startActivity(new Intent(SetActivity.this, AccountCenterActivity.class));
            } else if (id == R.id.rl_clear_cache) {
                // Both cache directories are deleted, then the size is counted again. If any step
                // throws, the rest is skipped, including the recount and the toast, and only a log
                // line is written.
                try {
                    FileUtil.deleteFile(getCacheDir());
                    FileUtil.deleteFile(getExternalCacheDir());
                    reqCacheSize();
                    // The message is padded with five spaces on each side before it is shown with
                    // the ok icon.
                    GenseeToast.showToast(getContext(), "     " + getString(R.string.cache_cleared) + "     ",
                            true, R.drawable.warming_bg, R.drawable.diagnose_ok);
                } catch (Exception e) {
                    e.printStackTrace();
                    GenseeLog.d(SetActivity.this.TAG, e.getMessage());
                }
            } else if (id == R.id.tv_login_out) {
                // Logout needs confirmation first. The left button only dismisses the dialog; the
                // right one dismisses it and then calls ExitHolder.logout(1) on this holder's root
                // view.
                showErrMsg("", getString(R.string.sure_to_logout), getString(R.string.cancel),
                        getResources().getColor(R.color.dialog_btn_text2),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, getString(R.string.exit),
                        getResources().getColor(R.color.dialog_btn_text1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                new ExitHolder(getRootView(), null).logout(1);
                            }
                        }, null);
            }
        }

        /**
         * Resets the label to 0kb at once, then sums both cache directories off the main thread.
         * The sum is one expression, so if either size lookup throws, the posted value stays 0.
         */
        private void reqCacheSize() {
            updateCache(0);

            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long folderSize = 0;
                    try {
                        folderSize = GenseeUtils.getFolderSize(getCacheDir()) + GenseeUtils.getFolderSize(getExternalCacheDir());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateCache(folderSize);
                }
            });
        }

        /**
         * Can be called from the pool thread, so the text is set through post() on the view. The
         * value is b / 1024 with integer truncation, for example 2048 gives "2kb".
         */
        private void updateCache(long b) {
            final String kb = String.format("%dkb", b / 1024);
            ivCacheSize.post(new Runnable() {
                @Override
                public void run() {
                    ivCacheSize.setText(kb);
                }
            });
        }
    }
}
