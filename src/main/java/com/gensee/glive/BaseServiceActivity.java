/*
 * Binds every screen of this type to BackgroundCountService in onCreate and unbinds it in
 * onDestroy. Once the binder connects, the screen registers itself as the service's maximum-stay
 * listener if it implements OnMaxStayTimeListener. A static owner field records which screen holds
 * that registration, so a destroyed screen clears the service's listener only while it is still
 * the owner.
 */
package com.gensee.glive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.gensee.glivesdk.glive.BaseActivity;

/**
 * A screen bound to BackgroundCountService, which tells it how long the app stayed in the
 * background. Subclasses choose the listener in setMaxTimeStayListener.
 */
public abstract class BaseServiceActivity extends BaseActivity {

    protected BackgroundCountService backgroudCountService;
    /**
     * Holds the result of bindService, so a second bindService call does nothing and onDestroy
     * only unbinds a binding that succeeded.
     */
    private boolean bound = false;
    /**
     * Static, so it is shared by all screens; it holds the screen that registered most recently.
     */
    private static BaseServiceActivity stayListenerOwner;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be the service's LocalBinder, which a service
            // running in the same process hands back.
            backgroudCountService = ((BackgroundCountService.LocalBinder) service).getService();
            // Registration waits for this callback because the service reference is null until the
            // connection is made.
            setMaxTimeStayListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backgroudCountService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }

    protected void bindService() {
        if (!bound) {
            bound = bindService(new Intent(this, BackgroundCountService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Registers this screen with the service when it listens for the maximum background stay.
     */
    protected void setMaxTimeStayListener() {
        if (backgroudCountService != null && this instanceof BackgroundCountService.OnMaxStayTimeListener) {
            backgroudCountService.setOnMaxStayTimeListener((BackgroundCountService.OnMaxStayTimeListener) this);
            stayListenerOwner = this;
        }
    }

    @Override
    protected void onDestroy() {
        // If another screen registered after this one, the owner differs, and that newer listener
        // is left in place.
        if (stayListenerOwner == this) {
            stayListenerOwner = null;
            if (backgroudCountService != null) {
                backgroudCountService.setOnMaxStayTimeListener(null);
            }
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
