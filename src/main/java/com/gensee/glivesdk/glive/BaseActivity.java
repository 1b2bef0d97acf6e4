/*
 * Base activity that gives its subclasses shared lifecycle, dialog and status bar handling. Each
 * instance is pushed onto the ActivityManager stack in onCreate. It is popped by finish, or by
 * onDestroy when it is destroyed without finishing. onResume, onPause and onDestroy are also
 * forwarded to GSGuardUtils. One progress dialog and one custom dialog are kept at a time.
 * showQueueDialog queues messages that arrive while a dialog is visible, and the wrappers built in
 * showErrMsg call pollDialog to show the next one. The class also tints the status bar, starts and
 * stops a log service, and offers two exit paths.
 */
package com.gensee.glivesdk.glive;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gensee.app.ActivityManager;
import com.gensee.glivesdk.glivesdk.R;
import com.gensee.util.GSGuardUtils;
import com.gensee.view.CustomDialog;
import com.gensee.view.CustomProgressDialog;
import com.gensee.utils.GenseeLog;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 用于封装一些Activity的通用操作
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Stored and returned by the accessors below. The shown code never invokes them.
     */
    private PermissionResultCallback permissionResultCallback;
    private CameraPermissionCallback cameraPermissionCallback;
    private RecordPermissionCallback recordPermissionCallback;


    /**
     * The builder from the most recent showErrMsg dialog, or null if no dialog has been built yet.
     */
    public CustomDialog.Builder getCustomDialogBuilder() {
        return builder;
    }

    private CustomDialog.Builder builder;
    /**
     * Created lazily by showQueueDialog. It holds waiting messages in arrival order.
     */
    private Queue<String> dialogWaitQueue;

    private CustomProgressDialog progressDialog;

    private CustomDialog customDialog;

    /**
     * Uses the runtime subclass name, so log lines name the concrete activity.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Set only by startLogService, so stopLogService knows what to stop.
     */
    private Intent serviceIntent;

    /**
     * 是否使用主题的状态栏颜色
     */
    protected boolean useThemestatusBarColor = false;
    /**
     * When true, setStatusBar on API 23 and above switches the status bar to light mode.
     */
    protected boolean useStatusBarColor = true;

    public boolean isDialogShowing() {
        return (customDialog != null && customDialog.isShowing());
    }

    public PermissionResultCallback getPermissionResultCallback() {
        return permissionResultCallback;
    }

    public void setPermissionResultCallback(PermissionResultCallback permissionResultCallback) {
        this.permissionResultCallback = permissionResultCallback;
    }

    public CameraPermissionCallback getCameraPermissionCallback() {
        return cameraPermissionCallback;
    }

    public void setCameraPermissionCallback(CameraPermissionCallback cameraPermissionCallback) {
        this.cameraPermissionCallback = cameraPermissionCallback;
    }

    public RecordPermissionCallback getRecordPermissionCallback() {
        return recordPermissionCallback;
    }

    public void setRecordPermissionCallback(RecordPermissionCallback recordPermissionCallback) {
        this.recordPermissionCallback = recordPermissionCallback;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the pop in finish or onDestroy.
        ActivityManager.getIns().push(this);
        GenseeLog.i(TAG, "onCreate: ");
    }

    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置透明
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View statusBarView = new View(this);
            // Height comes from getStatusBarHeight, which can be 0. A height of 0 makes the
            // colored strip invisible.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(color);
            if (contentView.getChildAt(0) != null) {
                // The existing first child fits system windows, so it is padded for the status bar
                // instead of drawn beneath it.
                contentView.getChildAt(0).setFitsSystemWindows(true);
            }
            // Index 0 places the colored strip ahead of the existing content.
            contentView.addView(statusBarView, 0, layoutParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useStatusBarColor) {
            // setSystemUiVisibility replaces the whole flag set, so on API 23 and above only the
            // light status bar flag remains.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the internal dimen id through reflection. Any failure is caught and leaves the
            // result at 0.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // GSGuardUtils is notified before the framework teardown.
        GSGuardUtils.getinstance().onDestroy();
        super.onDestroy();
        // When the activity is finishing, finish has already popped it, so only a destroy without
        // finish pops here.
        if (!isFinishing()) {
            ActivityManager.getIns().pop(this);
        }
        // Closes a loading dialog that is still showing, together with the activity.
        dismissProgressDialog();
        GenseeLog.i(TAG, "onDestroy: ");
    }

    public void finish() {
        ActivityManager.getIns().pop(this);
        super.finish();
    }

    @Override
    protected void onResume() {
        GSGuardUtils.getinstance().onResume();
        super.onResume();
        GenseeLog.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        GSGuardUtils.getinstance().onPause(this);
        super.onPause();
        GenseeLog.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GenseeLog.i(TAG, "onStop: ");
    }

    /**
     * 用于启动一个带参数的Activity
     *
     * @param clazz
     * @param data
     */
    public void startIntent(Class<?> clazz, Bundle data) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(data);

        startActivity(intent);
    }

    /**
     * 用于启动一个不带参数的Activity
     *
     * @param clazz
     */
    public void startIntent(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);

        startActivity(intent);
    }

    public void startLoading() {
        showProgressDialog("");
    }

    public void stopLoading() {
        dismissProgressDialog();
    }

    public void showProgressDialog(int resId) {
        // Ids of 0 or below are ignored and show nothing.
        if (resId > 0)
            showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String message) {
        // One dialog is reused. An existing one is dismissed and shown again with the new message,
        // so repeated calls never stack dialogs.
        if (null != progressDialog) {
            progressDialog.dismiss();
        } else {
            progressDialog = new CustomProgressDialog(this, R.style.gl_Custom_Progress);
        }

        progressDialog.show(message, false, null);
    }

    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 已有对话框显示时排队，关闭后依次弹出
     *
     * @param message
     */
    public synchronized void showQueueDialog(String message) {
        // Synchronized with pollDialog, so the visibility check and the enqueue act as one step
        // against dequeuing. With no dialog visible, the message shows at once with a button that
        // only dismisses.
        if (isDialogShowing()) {
            if (dialogWaitQueue == null) {
                dialogWaitQueue = new LinkedList<>();
            }
            dialogWaitQueue.offer(message);
        } else {
            showErrMsg("", message, getString(R.string.gl_i_known), (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    /**
     * Runs after a dialog's own listener. Each dialog it shows is built by showErrMsg and polls
     * again when clicked. Example: A is showing with B and C queued. Clicking A shows B, clicking
     * B shows C, and clicking C finds the queue empty. A finishing activity stops the chain and
     * leaves the rest queued.
     */
    private synchronized void pollDialog() {
        if (dialogWaitQueue == null
                || dialogWaitQueue.size() <= 0
                || isFinishing()) {
            return;
        }

        showErrMsg("", dialogWaitQueue.poll(), getString(R.string.gl_i_known), (dialog, which) -> {
            dialog.dismiss();
        });
    }

    public void showErrMsg(String title, String errMsg) {
        // Both the button and a cancel dismiss the dialog and finish the activity.
        showErrMsg(title, errMsg, getString(R.string.gl_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    public void showErrMsg(String title, String errMsg, String positiveBtnTxt, DialogInterface.OnClickListener listener) {
        showErrMsg(title, errMsg, positiveBtnTxt, listener, null);
    }

    public void showErrMsg(String title, String errMsg, String positiveBtnTxt, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // No negative button. The cancel listener is passed through.
        showErrMsg(title, errMsg, positiveBtnTxt, listener, null, null, cancelListener);
    }

    public void cancelCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /**
     * 弹出对话框，不可取消
     *
     * @param title
     * @param errMsg
     * @param positiveBtnTxt
     * @param listener
     * @param cancelListener
     */
    public void showErrMsg(String title, String errMsg, String positiveBtnTxt, DialogInterface.OnClickListener listener, String negativeBtnTxt, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener cancelListener2) {
        // Color 0 is passed for both buttons.
        showErrMsg(title, errMsg, positiveBtnTxt, 0, listener, negativeBtnTxt, 0, cancelListener, cancelListener2);
    }

    /**
     * 弹出对话框，不可取消
     *
     * @param title
     * @param errMsg
     * @param positiveBtnTxt
     * @param listener
     * @param cancelListener
     */
    public void showErrMsg(String title, String errMsg, String positiveBtnTxt, int positiveColor, DialogInterface.OnClickListener listener, String negativeBtnTxt, int negativeColor, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener cancelListener2) {
        if (this.isFinishing()) {
            return;
        }
        // Only one custom dialog exists at a time. A visible one is dismissed and replaced without
        // its button listeners being called.
        cancelCustomDialog();

        builder = new CustomDialog.Builder(this);
        // The title is skipped when null or empty.
        if (!"".equals(title) && title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(errMsg).setPositiveButtonText("");
        builder.setPositiveButtonTextColor(positiveColor);
        builder.setPositiveButton(positiveBtnTxt, (dialog, which) -> {
            // listener is called unconditionally, so it must be non-null. pollDialog then shows
            // the next queued message.
            listener.onClick(dialog, which);
            pollDialog();
        });

        // The negative button is added only for non-empty text, and cancelListener must then be
        // non-null.
        if (negativeBtnTxt != null && !"".equals(negativeBtnTxt)) {
            builder.setNegativeButtonTextColor(negativeColor);
            builder.setNegativeButton(negativeBtnTxt, (dialog, which) -> {
                cancelListener.onClick(dialog, which);
                pollDialog();
            });
        }
        customDialog = builder.create();
        // Back key and outside touch do not cancel the dialog, so cancelListener2 runs only on an
        // explicit cancel.
        customDialog.setCancelable(false);
        if (cancelListener2 != null) {
            customDialog.setOnCancelListener(dialog -> {
                cancelListener2.onCancel(dialog);
                pollDialog();
            });
        }
        customDialog.show();
        // The width is set after show, to the full display width.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        int width = defaultDisplay.getWidth();
        layoutParams.width = width;
        customDialog.getWindow().setAttributes(layoutParams);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (customDialog != null && customDialog.isShowing() == true) {
            // Forwards the change so a visible dialog can adapt to the new configuration.
            customDialog.onConfigChanged(this);
        }
    }

    public void showErrMsg(String errMsg) {
        showErrMsg("", errMsg);
    }

    public void showCancelErrMsg(String title, String btnText) {
        // title is shown as the message with an empty title. The button only dismisses the dialog
        // and does not finish the activity.
        showErrMsg("", title, btnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 退出程序
     */
    public void exitApp() {
        killProcess();
    }

    protected void killProcess() {
        // The manager is told to kill and is then released. Starting TmpActivity with NEW_TASK and
        // CLEAR_TASK removes the other activities from the task.
        ActivityManager.getIns().killProcess();
        ActivityManager.release();

        Intent intent = new Intent(this, TmpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void exceptionExit() {
        ActivityManager.getIns().killProcess();
        ActivityManager.release();

        // Ends this process directly, so any code after this in the caller does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    protected void startLogService() {
        Intent intent = new Intent(this, LogCatService.class);
        startService(intent);
        // Kept so stopLogService can stop the same service.
        this.serviceIntent = intent;
    }

    protected void stopLogService() {
        // Does nothing if the service was never started.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    /**
     * Outcome of a permission request. The two subinterfaces add no methods, so camera and record
     * callbacks are separate types held in separate fields.
     */
    public interface PermissionResultCallback {
        void onSuccess();

        void onFail();
    }

    public interface CameraPermissionCallback extends PermissionResultCallback {
    }

    public interface RecordPermissionCallback extends PermissionResultCallback {
    }

}
