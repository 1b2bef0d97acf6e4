/*
 * Prepares the process before any screen runs. attachBaseContext installs MultiDex, starts logging
 * and registers one xCrash callback for Java, native and ANR crashes. onCreate then wires the live
 * SDK's exit, share, privacy and payment callbacks, starts Bugly only if the privacy agreement is
 * stored, creates a device id on first launch, registers the lifecycle hook that builds the Weibo
 * API, and starts a background upload of leftover crash logs. The static fields let the static
 * initBugly and getWBAPI reach state that only exists after onCreate and after the first activity
 * is created.
 */
package com.gensee;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.PayInfo;
import com.gensee.glivesdk.GSLiveCallback;
import com.gensee.glivesdk.GSRoomManager;
import com.gensee.glivesdk.GSShareCallback;
import com.gensee.glivesdk.InnerCallback;
import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.reward.PayResult;
import com.gensee.util.GSGuardUtils;
import com.gensee.util.GenseeUtils;
import com.gensee.share.ShareUtil;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.privacy.PrivacyPolicyUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.upload.LogProperty;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;
import java.util.UUID;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.XCrash;

public class AppApplication extends GLiveApplication {

    private static final String TAG = "AppApplication";


    /**
     * Null until the first activity is created, because initSinaSDK is only reached from
     * MyLifecycleCallback.onActivityCreated, so getWBAPI callers must handle null.
     */
    private static IWBAPI mWBAPI;

    /**
     * Set in onCreate and read only by initBugly, which does nothing while this is still null.
     */
    private static Application mApplication;

    public static IWBAPI getWBAPI() {
        return mWBAPI;
    }

    /**
     * The same lambda handles Java, native and ANR crashes. A crash reported with a null emergency
     * is only logged here and is left for the autoSendCrashLog check in a later onCreate.
     */
    private ICrashCallback mCrashCallback = (logPath, emergency) -> {
        System.err.println("AppApplication xcrash callback,log path:" + logPath + ",emergency:" + emergency);
        GenseeLog.e(TAG, " xcrash callback,log path: " + (logPath == null ? "(null)" : logPath) + ", emergency: " + (emergency == null ? "(null)" : emergency));
        if (emergency != null) {
            // ANR/native crashes: upload the logs right away
            autoSendCrashLog();
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        // Logging is set up before XCrash.init because xCrash writes its tombstones into
        // GenseeLog.MYLOG_PATH_SDCARD_DIR, which autoSendCrashLog later scans.
        GenseeLog.setLogStackPrefix("tombstone_");
        GenseeLog.initLog(this);
        // Keeps at most one reserved placeholder file of 512 KB in the log directory for crash
        // dumps.
        XCrash.init(this, new XCrash.InitParameters()
                .setAppVersion(GenseeUtils.getVersionName(this))
                .setLogDir(GenseeLog.MYLOG_PATH_SDCARD_DIR)
                .setPlaceholderCountMax(1)
                .setPlaceholderSizeKb(512)
                .setJavaCallback(mCrashCallback)
                .setNativeCallback(mCrashCallback)
                .setAnrCallback(mCrashCallback)
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.err.println("AppApplication onCreate!");
        // This runs before mApplication is assigned, and nothing in initGSLiveSDK reads it.
        initGSLiveSDK();
        GenseeLog.i(TAG, " onCreate!");
        mApplication = this;
        // 延迟初始化bugly sdk
        if (GLiveSharePreferences.getIns(this).getBoolean("KEY_PRIVACY_POLICY_AGREE")) {
            initBugly();
        }
        GSGuardUtils.getinstance().exitWhenNotSafe(this);

        GSGuardUtils.getinstance().enableToastWhenOnBackground();

        // 校验unique id
        if (GLiveSharePreferences.getIns().getBoolean("first_entry", true)) {
            String uniqueID = UUID.randomUUID().toString();
            GLiveSharePreferences.getIns().putBoolean("first_entry", false);
            GLiveSharePreferences.getIns().putString("device_unique_id", uniqueID);
        }

        registerActivityLifecycleCallbacks(new MyLifecycleCallback());

        // Runs on every launch, so tombstones left by an earlier crash are uploaded even when that
        // crash gave no emergency callback.
        autoSendCrashLog();
    }

    /**
     * Safe to call more than once only as far as Bugly allows. The last argument false turns off
     * Bugly's debug mode.
     */
    public static void initBugly() {
        // bugly
        if (mApplication != null) {
            CrashReport.initCrashReport(mApplication.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }

    /**
     * 自动补传崩溃日志
     */
    private void autoSendCrashLog() {
        // The check and upload run on a new thread because reportDiagonse returns only after the
        // report finishes. It is skipped when there is neither an xCrash tombstone nor a zipped
        // stack file.
        new Thread(() -> {
            // 上传补传
            if (TombstoneManager.getAllTombstones().length > 0 || GenseeLog.containsZipStackFile()) {
                GenseeLog.i(TAG, "autoSendCrashLog start");
                // Flushing first makes sure buffered log lines reach disk before they are packed
                // into the report.
                GenseeLog.flush();
                int reportRet = GenseeLog.reportDiagonse(AppApplication.this, GenseeUtils.getLogDesc(AppApplication.this, true, true), ServiceType.TRAINING, true);
                GenseeLog.i(TAG, "autoSendCrashLog end . reportRet:" + reportRet);
            }
        }).start();
    }

    private void initSinaSDK(Context context) {
        // Only the first activity creation builds the instance. Every later onActivityCreated
        // reuses it, and the AuthInfo is registered once.
        if (mWBAPI == null) {
            // 创建微博开放接口实例
            AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.vendor.example", "");
            mWBAPI = WBAPIFactory.createWBAPI(context);
            mWBAPI.registerApp(context, authInfo);
        }
    }

    /**
     * 初始化GSLiveSDK
     */
    private void initGSLiveSDK() {
        // These static flags are set before GLiveApplication.init so they are already in place
        // when the SDK starts.
        GenseeConfig.isTwoStep = true;
        GSRoomManager.isShowShare = true;
        GLiveApplication.init(this, new GSLiveCallback() {

            @Override
            public void onExit(Context context) {
                // When the SDK reports an exit, the app returns to JoinSelectActivity.
                context.startActivity(new Intent(context, JoinSelectActivity.class));
            }
        });

        // 1.分享接口
        GLiveApplication.setShareCallback(new GSShareCallback() {

            // Each share hook forwards its arguments unchanged to the ShareUtil method of the same
            // name and adds no logic of its own.
            @Override
            public void onShareSinaWeiboByActivity(Context context, Handler mHandler) {
                ShareUtil.shareSinaWeiboByActivity(context, mHandler);
            }

            @Override
            public void onShareQQ(Context context) {
                ShareUtil.shareQQ(context);
            }

            @Override
            public void onShareWX(Context context) {
                ShareUtil.shareWX(context);
            }

            @Override
            public void onShareWXFriend(Context context) {
                ShareUtil.shareWXFriend(context);
            }

            @Override
            public void onShareCopy(Context context) {
                ShareUtil.shareCopy(context);
            }

            @Override
            public void onShareWXImage(Activity context, String path) {
                // 微信好友分享图片
                ShareUtil.shareWXImage(context, path);
            }

            @Override
            public void onShareSinaWeiboImage(Activity context, Handler mHandler, String path) {
                // 微博分享图片
                ShareUtil.shareSinaWeiboImage(context, mHandler, path);
            }

            @Override
            public void onShareWXFriendImage(Activity context, String path) {
                // 微信朋友圈分享图片
                ShareUtil.shareWXFriendImage(context, path);
            }

            @Override
            public void onShareQQImage(Activity context, String path) {
                // Qq分享图片
                ShareUtil.shareQQImage(context, path);
            }
        });

        // 2.除了UI界面的通用接口
        GLiveApplication.setInnerCallback(new InnerCallback() {
            // 隐私政策详情点击回调
            @Override
            public void onPrivacyPolicyClick(Context context) {
                // Both privacy hooks only open detail pages through PrivacyPolicyUtil. Consent
                // itself is read from GLiveSharePreferences in onCreate.
                PrivacyPolicyUtil.jumpToPrivacyPolicyDetail(context);
            }

            // 服务协议详情点击回调
            @Override
            public void onServiceAgreementClick(Context context) {
                PrivacyPolicyUtil.jumpToServiceAgreementDetail(context);
            }

            // 使用支付SDK支付回调
            @Override
            public boolean onGotoPay(Activity context, PayInfo info) {
                boolean paySuccess = false;
                String orderInfo = info.getOrderInfo();
                PayTask alipay = new PayTask(context);
                // payV2 returns only when the payment flow ends, so the thread calling onGotoPay
                // is blocked until then.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                GenseeLog.i(TAG, "alipay.pay result:" + result);
                PayResult payResult = new PayResult(result);

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySuccess = true;
                } else {
                    // Only "9000" returns true. For example, "8000" logs a warning and "6001" logs
                    // an error, but both return false, so the caller cannot tell them apart.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        GenseeLog.w(TAG, "alipay not complete...");
                    } else {
                        GenseeLog.e(TAG, "alipay fail");
                    }
                }

                return paySuccess;
            }
        });

        // 3. the log upload address: the setting log.upload.url
        LogProperty.getIns().setProperty(this, System.getProperty("log.upload.url"), null);
    }

    /**
     * Only onActivityCreated does any work. Every other lifecycle hook is deliberately empty.
     */
    private class MyLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // 初始化新浪SDK
            initSinaSDK(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
