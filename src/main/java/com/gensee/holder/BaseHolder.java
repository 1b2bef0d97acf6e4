package com.gensee.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the screen parts. A holder wraps a root view and is a Handler on the main looper:
 * every message it is sent reaches onMessage with its what, obj and data.
 */
public abstract class BaseHolder extends Handler implements View.OnClickListener {
    protected View rootView;

    public BaseHolder(View rootView, Object value) {
        super(Looper.getMainLooper());
        this.rootView = rootView;
        initComp(value);
        initData(value);
    }

    public BaseHolder(LayoutInflater inflater, int layoutId, Object value) {
        this(inflater.inflate(layoutId, null), value);
    }

    /**
     * objs reach initDatas before the components are built, so initComp may use them.
     */
    public BaseHolder(View rootView, Object listener, Object... objs) {
        super(Looper.getMainLooper());
        this.rootView = rootView;
        initDatas(objs);
        initComp(listener);
        initData(listener);
    }

    protected abstract void initData(Object value);

    protected abstract void initComp(Object value);

    protected void initDatas(Object... objs) {
    }

    @Override
    public void handleMessage(Message msg) {
        onMessage(msg.what, msg.obj, msg.getData());
    }

    /** Messages sent to this holder; subclasses switch on what. */
    public void onMessage(int what, Object obj, Bundle data) {
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public void startIntent(Class<?> clazz) {
        getContext().startActivity(new Intent(getContext(), clazz));
    }

    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /** Restores the state kept by onSaveInstence; holders with state override both. */
    public void layout(Bundle savedInstanceState) {
    }

    public void onSaveInstence(Bundle outState) {
    }

    /** Called after the day/night skin changed; holders with skinned views override it. */
    public void onSwitchSkin() {
    }
}
