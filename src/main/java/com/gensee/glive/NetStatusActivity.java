/*
 * Base activity for screens that must warn about the connection before joining. joinCheckNetwork
 * reads the current type from ConnectionReceiver.getNetType and stores it in netStatus. Type 4
 * joins at once, and type 5 shows a one-button error that calls exit. Any other type shows a
 * two-button warning: continue runs join, and exit runs exitByNet. A connectivity receiver is
 * added by registerAppReceiver and removed in onDestroy.
 */
package com.gensee.glive;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;

import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * 网络状态处理类，所有需要处理网络提示的基类。
 */
public abstract class NetStatusActivity extends BaseServiceActivity implements
        ConnectionReceiver.OnNetSwitchListener, BackgroundCountService.OnMaxStayTimeListener {
    /**
     * Non-null exactly while registered, so the register and unregister methods use it as their
     * guard.
     */
    private ConnectionReceiver connectionReceiver;
    /**
     * Last type read by joinCheckNetwork; it starts at 4, the value that lets join proceed with no
     * prompt.
     */
    protected int netStatus = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The exit button dismisses the dialog and calls exitByNet(); the continue button runs netListener.
     */
    protected void showDialogByNet(String messageStr, DialogInterface.OnClickListener netListener) {
        // Null title; the exit button routes through exitByNet so subclasses can change what
        // exiting means.
        showErrMsg(null, messageStr, getString(R.string.exit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitByNet();
                    }
                }, getString(R.string.continues), netListener, null);
    }

    /** The network dialog's exit: a room leaves first (see BaseLiveActivity); elsewhere it exits. */
    protected void exitByNet() {
        exit();
    }


    protected void registerAppReceiver() {
        // Repeated calls do nothing, so the same receiver is never registered twice.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            connectionReceiver.setOnNetSwitchListener(this);
            IntentFilter filter = new IntentFilter();
            // Listens for system connectivity-change broadcasts; ConnectionReceiver reports
            // switches back through OnNetSwitchListener.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectionReceiver, filter);
        }
    }

    protected void unRegisterReceiver() {
        GenseeLog.d(TAG, "unRegisterReceiver");
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so only a held receiver is removed.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            // Clearing the field lets a later registerAppReceiver call create and register a fresh
            // receiver.
            connectionReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the destroyed activity from leaking its receiver.
        unRegisterReceiver();
    }

    /**
     * Maps types 1, 2, 3 and 5 to their tip strings; any other value, such as 4, falls through to
     * the 2G text.
     */
    protected String getNetTip(int netType) {
        switch (netType) {
            case 1:
                return getString(R.string.net_2g);
            case 2:
                return getString(R.string.net_3g);
            case 3:
                return getString(R.string.net_4g);
            case 5:
                return getString(R.string.net_disconnect);
        }
        return getString(R.string.net_2g);
    }


    protected void joinCheckNetwork() {
        int readyJoinNet = ConnectionReceiver.getNetType(this);
        netStatus = readyJoinNet;

        // Example: a type of 2 skips both branches and shows the 3G tip, and join runs only if the
        // user presses continue.
        if (readyJoinNet == 4) {
            join();
        } else if (readyJoinNet == 5) {
            showErrDialog(getString(R.string.net_no_network), getString(R.string.i_known));
        } else {
            showDialogByNet(getNetTip(readyJoinNet), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    join();
                }
            });
        }
    }

    /**
     * Unlike showDialogByNet, the single button calls exit directly rather than exitByNet.
     */
    public void showErrDialog(String messageStr, String buttonTitle) {
        showErrMsg("", messageStr, buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
    }


    public abstract void exit();

    /**
     * 在join service 之前，对应的实现方法。
     */
    protected abstract void join();
}
