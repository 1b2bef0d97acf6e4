/*
 * Process-wide singleton that routes call audio over a Bluetooth SCO link. init records the
 * caller's role in a bitmask, checks Bluetooth permissions and adapter state, registers a receiver
 * for SCO state updates and a receiver for adapter and ACL events, then starts SCO. When SCO
 * reports connected, the audio mode switches to communication and the SCO receiver is dropped. An
 * ACL connect starts a timed retry chain that re-runs init, while an ACL disconnect or the adapter
 * turning off stops SCO. release removes a role and tears everything down only once no role
 * remains.
 */
package com.gensee.media;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

public class BlueToother {

    /**
     * Role bits ORed into sdkFlags; each user of the singleton passes its own bit, so releasing
     * one role does not stop audio for the other.
     */
    public static final int SDK_FLAG_PLAYER = 1;
    public static final int SDK_FLAG_RT = 1 << 1;
    private static final String TAG = "BlueToother";
    /**
     * Eagerly created single instance returned by getIns; all fields below are shared by every
     * caller.
     */
    private static BlueToother ins = new BlueToother();
    /**
     * Bitmask of roles that have called init and not yet release; release tears down only when
     * this drops to 0.
     */
    private int sdkFlags = 0;

    private BlueToother() {

    }

    public static BlueToother getIns() {
        return ins;
    }

    public void init(Context context, int sdkFlag) {
        // The role is recorded even when the setup below is skipped.
        sdkFlags = sdkFlag | sdkFlags;
        // Setup runs only while the tracked SCO state is DISCONNECTED, so a repeat call in any
        // other SCO state changes nothing but the flags.
        if (context != null && state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            // Receivers are registered on, and later unregistered from, this application context,
            // so both calls use the same object.
            context = context.getApplicationContext();
            manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            try {
                PackageManager pkManager = context.getPackageManager();
                String pkgName = context.getPackageName();
                // Both legacy Bluetooth permissions must be granted; without them isEnabled keeps
                // whatever value an earlier run left.
                boolean permission = pkManager
                        .checkPermission(Manifest.permission.BLUETOOTH, pkgName) == PackageManager.PERMISSION_GRANTED
                        && pkManager
                        .checkPermission(Manifest.permission.BLUETOOTH_ADMIN, pkgName) == PackageManager.PERMISSION_GRANTED;
                if (permission) {
                    BluetoothAdapter adapter = null;
                    // API 17 and below use the default adapter; newer versions get it from
                    // BluetoothManager, which may be null.
                    if (Build.VERSION.SDK_INT <= 17) {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    } else {
                        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                        if (manager != null) {
                            adapter = manager.getAdapter();
                        }
                    }
                    isEnabled = adapter != null && adapter.isEnabled();
                }

                GenseeLog.d(TAG, "init isEnable = " + isEnabled + " permssion = " + permission);

                // SCO is attempted only when Bluetooth is on and the platform allows SCO outside a
                // phone call.
                if (isEnabled && manager.isBluetoothScoAvailableOffCall()) {
                    // Passing the field means a new SCO receiver is created only when none is
                    // registered; a connected event unregisters it, so a later init registers a
                    // fresh one.
                    rigister(context, receiver);

                    // statusReceiverContext serves as the marker that the adapter/ACL receiver is
                    // registered, keeping it to one registration until release clears it.
                    if (statusReceiverContext == null) {
                        registerBlueStatusBroadcastReceiver(context);
                        statusReceiverContext = context;
                    }
                    // The result arrives later through the SCO receiver, which updates state.
                    manager.startBluetoothSco();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and registers the SCO state receiver only when the given receiver is null; that
     * receiver keeps state current for init's gate and isConnected.
     */
    private void rigister(final Context context, BroadcastReceiver receiver) {
        // 注册广播监听器
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "android.media.ACTION_SCO_AUDIO_STATE_UPDATED".equals(intent.getAction())) {
                        state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                        int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                        switch (state) {
                            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED " + state + " preState = " + preState);
                                // Routing and unregistering run on the thread pool rather than in
                                // onReceive.
                                ThreadPool.getInstance().execute(new Runnable() {
                                    public void run() {

                                        // SCO routing and communication mode are set only after
                                        // the link reports connected.
                                        manager.setBluetoothScoOn(true);

                                        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                        // A pending retry from tryConnectBlueTooth is cancelled
                                        // because the link is up.
                                        if (mHandler != null && mTryConnectBlueRunnable != null) {
                                            mHandler.removeCallbacks(mTryConnectBlueRunnable);
                                        }
                                        // Locked together with the zero-attempt branch of
                                        // tryConnectBlueTooth so the receiver is unregistered once
                                        // and the field is cleared for the next init.
                                        synchronized (BlueToother.this) {
                                            if (null != BlueToother.this.receiver) {
                                                context.unregisterReceiver(BlueToother.this.receiver);
                                                BlueToother.this.receiver = null;
                                            }
                                        }
                                        GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED startBlue");
                                    }
                                });

                                break;
                            case AudioManager.SCO_AUDIO_STATE_ERROR:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_ERROR " + state + " preState = " + preState);
                                // On error the SCO request is withdrawn; no retry is started from
                                // here.
                                manager.stopBluetoothSco();
                                break;
                            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                                //取消VoiceCall 占用的模式
                                manager.setMode(AudioManager.MODE_NORMAL);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Stored so later init calls see a registered receiver and skip creating another.
            BlueToother.this.receiver = receiver;
            IntentFilter intentFilter = new IntentFilter();
            //监听SCO音频状态的变化
            intentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
            context.registerReceiver(receiver, intentFilter, TAG, null);
        }

    }

    /**
     * SCO state receiver; null whenever it is not registered, which the rigister and unregister
     * paths test.
     */
    private BroadcastReceiver receiver;

    /**
     * Set by init after registering the adapter/ACL receiver and cleared by release after
     * unregistering it.
     */
    private Context statusReceiverContext;

    private AudioManager manager = null;
    /**
     * Last SCO state from the broadcast, or DISCONNECTED after release or stopScoKeepRoles.
     */
    private int state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    /**
     * True when the last permission-checked init found an enabled adapter; gates the
     * stopBluetoothSco calls.
     */
    private boolean isEnabled = false;

    /**
     * 重复尝试次数
     */
    private int leftTryTimes;

    /**
     * 尝试启动蓝牙
     */
    private void tryConnectBlueTooth(final Context context, final int tryTimes) {
        // The main-looper handler is created lazily and drives the 3-second retry timer.
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With tryTimes 2, as the ACL receiver passes: init runs, a retry is posted and
                // left becomes 1; after 3 s SCO is stopped and the call repeats with 1, then with
                // 0, which only cancels and unregisters. That gives at most two init attempts, and
                // a connected event in between cancels the chain.
                if (tryTimes == 0) {
                    if (null != mHandler && null != mTryConnectBlueRunnable) {
                        mHandler.removeCallbacks(mTryConnectBlueRunnable);
                    }
                    //注销注册广播
                    synchronized (BlueToother.this) {
                        if (null != BlueToother.this.receiver) {
                            context.unregisterReceiver(BlueToother.this.receiver);
                            BlueToother.this.receiver = null;
                        }
                    }
                } else {
                    GenseeLog.d("BlueToother", "tryConnectBlueTooth begin");
                    init(context, sdkFlags);
                    GenseeLog.d("BlueToother", "tryConnectBlueTooth end");
                    // The retry runnable is built once and reused, so it keeps the context of the
                    // first call and reads leftTryTimes when it runs instead of capturing a count.
                    if (null == mTryConnectBlueRunnable) {
                        mTryConnectBlueRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // SCO is torn down while the role flags are kept, so the next
                                // attempt starts from a clean link.
                                stopScoKeepRoles();
                                tryConnectBlueTooth(context, leftTryTimes);
                            }
                        };
                    }

                    // This same runnable instance is what the SCO receiver, the ACL disconnect
                    // path and release remove.
                    mHandler.postDelayed(mTryConnectBlueRunnable, 3000);

                    leftTryTimes = tryTimes - 1;
                }
            }
        });
    }

    private IBlueToothState blueToothState;
    public void setOnBlueToothState(IBlueToothState btS) {
        blueToothState = btS;
    }
    public interface IBlueToothState {
        void onBlueTurnOn();
        void onBlueTurnOff();
    }

    /**
     * Shared retry task; cancelled with removeCallbacks when SCO connects, the ACL link drops or
     * release runs.
     */
    Runnable mTryConnectBlueRunnable = null;

    private Handler mHandler;

    /**
     * Adapter and ACL receiver registered by init; only the actions added in
     * registerBlueStatusBroadcastReceiver reach it.
     */
    private BroadcastReceiver registerBlueStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String acion = intent.getAction();
            GenseeLog.d(TAG, "Aaction name = " + acion);
            if (BluetoothDevice.ACTION_FOUND.equals(acion)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                GenseeLog.d(TAG, "ACTION_FOUND device name = " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(acion)) {
                //设备的绑定状态发生变化
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(acion)) {//蓝牙连接相关
                //一个设备（Pairing or bonded) 已经连接上. 连接断开的时候得到一个ACTION_ACL_DISCONNECTED广播.
                tryConnectBlueTooth(context.getApplicationContext(), 2);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(acion)) {
                //断开蓝牙
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The retry chain is cancelled before stopping SCO so a pending attempt
                        // does not re-run init after the device has gone.
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mTryConnectBlueRunnable);
                        }
                        stopScoKeepRoles();
                    }
                });
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(acion)) {
                //蓝牙的连接模式改变
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(acion)) {
                //蓝牙状态改变
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int preStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                GenseeLog.d(TAG, "ACTION_STATE_CHANGED device status = " + status + " preStatus = " + preStatus);
                // Only STATE_OFF acts here; SCO attempts restart through an ACL connect, not
                // through STATE_ON.
                switch (status) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Role flags survive, so a later ACL connect can retry through
                                // init with the same sdkFlags.
                                stopScoKeepRoles();
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Subscribes to adapter state changes and ACL connect and disconnect events.
     */
    public void registerBlueStatusBroadcastReceiver(Context context) {
        if (registerBlueStatusReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变时广播
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(registerBlueStatusReceiver, filter);
        }
    }

    /**
     * Reflects only the last SCO broadcast, so it stays false between startBluetoothSco and the
     * connected event.
     */
    public boolean isConnected() {
        return state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
    }

    /**
     * No-op until init has fetched the AudioManager.
     */
    public void setBluetoothScoOn(boolean on) {
        if (manager != null) {
            manager.setBluetoothScoOn(on);
        }
    }

    public void release(int roleFlag) {
        // Clears the given role bit; for example flags 3 (PLAYER|RT) with release(SDK_FLAG_PLAYER)
        // gives 3 & ~1 = 2, so nothing is torn down until RT is released too.
        this.sdkFlags = sdkFlags & (~roleFlag);
        GenseeLog.d(TAG, "release flags = " + sdkFlags);
        if (sdkFlags == 0) {
            try {
                state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
                // SCO is stopped only if init found Bluetooth enabled.
                if (isEnabled && manager != null) {
                    manager.setBluetoothScoOn(false);
                    manager.stopBluetoothSco();
                }
                isEnabled = false;
                if (mHandler != null && mTryConnectBlueRunnable != null) {
                    mHandler.removeCallbacks(mTryConnectBlueRunnable);
                }
                if (statusReceiverContext != null) {
                    statusReceiverContext.unregisterReceiver(registerBlueStatusReceiver);
                    statusReceiverContext = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops SCO and resets state and isEnabled as release does, but leaves sdkFlags, receivers and
     * the retry timer in place, so init's DISCONNECTED gate opens again.
     */
    private void stopScoKeepRoles() {
        try {
            state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
            if (isEnabled && manager != null) {
                manager.setBluetoothScoOn(false);
                manager.stopBluetoothSco();
            }
            isEnabled = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
