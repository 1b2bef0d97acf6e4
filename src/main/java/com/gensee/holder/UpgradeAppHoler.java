/*
 * Handles an app-upgrade offer from RTLive. onUpgradeApp shows a non-cancelable dialog, and
 * choosing the download button calls upgradeApp. upgradeApp shows a progress dialog and fetches
 * the URL on a new thread through getInputStream, and downloadApp writes the body to webcast.apk
 * under ConfigApp.ROOTPAHT. The result is then posted back to hide the progress dialog and either
 * start the package installer through a FileProvider URI or show an error dialog. The optional
 * listener hears onInstallApk after the install intent is started, and ongradeAppFailure when the
 * user cancels the offer or acknowledges the failure dialog.
 */
package com.gensee.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.gensee.app.ConfigApp;
import com.gensee.core.RTLive;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.view.CustomDialog;
import com.gensee.view.UpgradeDialog;
import com.gensee.webcast.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Downloads and installs an app upgrade.
 *
 */
public class UpgradeAppHoler extends BaseHolder implements RTLive.OnUpgradeListener{
    /**
     * May stay null; every use below checks for null first, so the upgrade flow works without a
     * listener.
     */
    private OngradeAppDownloadListener ongradeAppDownloadListener;
    public void setOngradeAppDownloadListener(OngradeAppDownloadListener ongradeAppDownloadListener) {
        this.ongradeAppDownloadListener = ongradeAppDownloadListener;
    }
    /**
     * ongradeAppFailure fires after the user cancels the offer or taps the acknowledge button of
     * the failure dialog; onInstallApk fires right after the install intent is started.
     */
    public interface OngradeAppDownloadListener{
        void ongradeAppFailure();
        
        void onInstallApk();
    }
    
    public UpgradeAppHoler(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
    }
    
    
    /**
     * An empty URL goes straight to the failure dialog with no network work. Otherwise
     * getContext() is cast to BaseActivity to show and later dismiss the progress dialog, so the
     * holder must live in a BaseActivity.
     */
    public void upgradeApp(String downloadBUrl){
        
        if(StringUtil.isEmpty(downloadBUrl)){
            upgradeFail();
        }else{
            ((BaseActivity)getContext()).showProgressDialog(getString(R.string.upgrading));
            
            downloadApp(downloadBUrl, new IResponse() {
                
                @Override
                public void onResponse(final String ret) {
                    // This callback runs on the download thread, so dismissing the dialog and
                    // starting the installer are posted instead of done here.
                    post(new Runnable() {
                        
                        @Override
                        public void run() {
                            ((BaseActivity)getContext()).dismissProgressDialog();
                            // downloadApp passes null when the connection or the file write
                            // failed, so null or empty means failure.
                            if(StringUtil.isEmpty(ret)){
                                upgradeFail();
                            }else{
                                installApkFile(new File(ret));
                                
                                // The listener is told only after startActivity has returned, not
                                // after the install completes.
                                if(ongradeAppDownloadListener != null){
                                    ongradeAppDownloadListener.onInstallApk();
                                }
                            }
                            
                        }
                    });
                }
            });
            
        }
    }
    
    private void upgradeFail(){
        showExitDialog(R.string.upgrade_fail);
    }
    
    /**
     * Opens the APK with ACTION_VIEW and the package-archive MIME type. getUriForFile throws
     * IllegalArgumentException unless the file lies under a path configured for the
     * "com.gensee.webcast.fileprovider" authority.
     */
    private void installApkFile(File installFile){
        GenseeLog.d(" installApkFile "+installFile.getName());
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // The content URI is only readable by the installer because of this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);  
        intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.gensee.webcast.fileprovider", installFile),  
                "application/vnd.android.package-archive");  
        getContext().startActivity(intent);  
    }
    
    /**
     * Receives the absolute path of the saved APK, or null on any failure.
     */
    public interface IResponse{
        void onResponse(String ret);
    }
    
    /**
     * Runs inside the stream callback, so the copy happens on the download thread and must finish
     * before onResponse returns. If response is null it returns without reading, and nobody is
     * told anything.
     */
    private void downloadApp(String strUrl, IResponse response){
        
        getInputStream(strUrl, new IStreamResponse() {
            
            @Override
            public void onResponse(InputStream ret) {
                if (null == response) {
                    return;
                }
                // A null stream means getInputStream could not connect, so failure is reported
                // without touching the disk.
                if (null == ret) {
                    response.onResponse(null);
                    return;
                }
                
                File dir = new File(ConfigApp.ROOTPAHT);
                if(!dir.exists()){
                    dir.mkdirs();
                }

                boolean isOk = false;
                // The file name is fixed, so every download overwrites the previous APK;
                // FileOutputStream truncates the existing file.
                File f = new File(dir, "webcast.apk");
                // A failed createNewFile is only logged; opening the stream below then fails too,
                // isOk stays false and null is reported.
                if(!f.exists()){
                    try {
                        f.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    byte[] buff = new byte[512];
                    int len = 0;
                     
                    // Copies 512 bytes at a time until read returns -1 at end of stream.
                    while((len = ret.read(buff)) > 0){
                        fos.write(buff, 0, len);
                    }
                    // Set only after the whole stream was copied without an exception, so a
                    // partial file is reported as failure.
                    isOk = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    if(fos != null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }   
                    }
                    // Reporting from finally gives the caller one answer per download even after
                    // an I/O error: the path on success, otherwise null.
                    response.onResponse(isOk?f.getPath():null);
                }
            }
        });
    }
    
    public interface IStreamResponse{
        void onResponse(InputStream ret);
    }
    
    
    /**
     * Opens the URL on a new thread with 10-second connect and read timeouts, so a stalled server
     * fails after 10 s instead of hanging. Every exception is logged and turns into a null stream.
     * The callback runs synchronously on this thread before the connection is disconnected and the
     * stream closed, so the receiver must read everything inside onResponse.
     */
    private void getInputStream(final String strUrl, final IStreamResponse response){
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {                
                InputStream in = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(strUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Charset", "utf-8");
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    in = connection.getInputStream();
                } catch (UnknownHostException unknowHost) {
                    GenseeLog.e(unknowHost);
                } catch (FileNotFoundException notFound) {
                    GenseeLog.e(notFound);
                } catch (SocketTimeoutException timeOut) {
                    GenseeLog.e(timeOut);
                } catch (Exception e) {
                    GenseeLog.e(e);
                } finally {
                    // Runs from finally so the callback fires on success and failure alike; in is
                    // still null if anything threw.
                    if (null != response) {
                        response.onResponse(in);
                    }
                    // Cleanup comes after the callback has returned, which is why the stream is
                    // still open while downloadApp copies it.
                    if (null != connection) {
                        connection.disconnect();
                    }

                    if(null != in){
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
        
    }
    
    /**
     * A message id of 0 shows nothing, and then the listener is not told of the failure either.
     */
    private void showExitDialog(int msg) {
        if(msg == 0 ){
            return;
        }
        
        Context context = getContext();
        
        ((BaseActivity)getContext()).showErrMsg("", context.getString(msg), context.getString(R.string.i_known), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(ongradeAppDownloadListener != null){
                        ongradeAppDownloadListener.ongradeAppFailure();
                    }
                }
            });
        
        
    }

    /**
     * The offer dialog is built inside a posted runnable, not directly in the RTLive callback.
     */
    @Override
    public void onUpgradeApp(final String downloadUrl) {
        post(new Runnable() {
            @Override
            public void run() {
                // The cancel text and listener go into the positive slot, and the download action
                // into the negative slot. Tapping cancel reports failure to the listener; the
                // other button dismisses the dialog and calls upgradeApp with the same URL.
                showUpgradeDialog("", getString(R.string.upgrade_download_tip1),
                        getString(R.string.upgrade_download_tip2),
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(ongradeAppDownloadListener != null){
                                    ongradeAppDownloadListener.ongradeAppFailure();
                                }
                            }
                        },
                        getString(R.string.upgrade_liji),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                upgradeApp(downloadUrl);
                            }
                        });
            }
        });
    }
    
    /**
     * The title is set only when non-empty, and the negative button is added only when its text is
     * non-empty. setCancelable(false) stops the back key from closing it, so the user has to pick
     * a button.
     */
    public void showUpgradeDialog(String title, String msg0, String msg, String positiveMsg,
            DialogInterface.OnClickListener positiveClickListener, String negativeMsg,
            android.content.DialogInterface.OnClickListener negativeClickListener) {
        UpgradeDialog.UpgradeBuilder builder = new UpgradeDialog.UpgradeBuilder(getContext());
        if (!"".equals(title) && title != null) {
            builder.setTitle(title);
        }
        builder.setMessage0(msg0);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveMsg, positiveClickListener);
        if (negativeMsg != null && !"".equals(negativeMsg)) {
            builder.setNegativeButton(negativeMsg, negativeClickListener);
        }
        CustomDialog upgradeDialog = builder.create();
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }
}
