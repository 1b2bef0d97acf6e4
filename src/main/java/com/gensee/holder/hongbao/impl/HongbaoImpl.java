/*
 * Bridges the SDK's red packet calls and the UI holders. The request methods call the RtSdk held
 * by RTLive, and the answers come back through the IHongbaoCallBack methods, which forward them to
 * whichever of the three listeners is set. The one piece of state is the new-packet flag: it is
 * set by a grab that got money and cleared when the record page opens, and every change is also
 * passed to the popup listener so the more button follows it. Create and balance answers are only
 * logged.
 */
package com.gensee.holder.hongbao.impl;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.core.RTLive;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.utils.GenseeLog;

/**
 * Red packets of the room: sends the viewer's requests and hands the answers to the holders. A
 * listener that is not set misses its events.
 */
public class HongbaoImpl implements IHongbaoCallBack {
    private static final String TAG = "HongbaoImpl";
    /**
     * Result of a grab that got money.
     */
    public static final int GRAB_OK = 0;

    /**
     * Each listener slot holds a single receiver; calling a setter again replaces the earlier one.
     */
    private OnHongbaoGrabbedNotifyListener onHongbaoGrabbedNotifyListener;
    private OnHongbaoHolderListener onHongbaoHolderListener;
    private OnSelfGrabListListener onSelfGrabListListener;
    /**
     * True from a successful grab until the record list is opened.
     */
    private volatile boolean isHaveNewHongbao;

    public void setOnHongbaoGrabbedNotifyListener(OnHongbaoGrabbedNotifyListener listener) {
        onHongbaoGrabbedNotifyListener = listener;
    }

    public void setOnHongbaoHolderListener(OnHongbaoHolderListener listener) {
        onHongbaoHolderListener = listener;
    }

    public void setOnSelfGrabListListener(OnSelfGrabListListener listener) {
        onSelfGrabListListener = listener;
    }

    public boolean isHaveNewHongbao() {
        return isHaveNewHongbao;
    }

    /**
     * Reports every call, even one that leaves the flag unchanged.
     */
    public void setHaveNewHongbao(boolean haveNew) {
        isHaveNewHongbao = haveNew;
        if (onHongbaoHolderListener != null) {
            onHongbaoHolderListener.onHaveNewHongbao(haveNew);
        }
    }

    public void grab(String hongbaoId) {
        // The answer comes back through onHongbaoGrabHongbao.
        RTLive.getIns().getRtSdk().hongbaoGrabHongbao(hongbaoId, null);
    }

    public void queryHongbaoList() {
        // The answer comes back through onHongbaoQueryHongbaoList.
        RTLive.getIns().getRtSdk().hongbaoQueryHongbaoList(null);
    }

    public void queryGrabList(String hongbaoId) {
        // The answer comes back through onHongbaoQueryHongbaoGrabList.
        RTLive.getIns().getRtSdk().hongbaoQueryHongbaoGrabList(hongbaoId, null);
    }

    public void querySelfGrabList() {
        // The answer comes back through onHongbaoQuerySelfGrabList.
        RTLive.getIns().getRtSdk().hongbaoQuerySelfGrabList(null);
    }

    @Override
    public void onHongbaoCreate(int result, String hongbaoId) {
        GenseeLog.d(TAG, "onHongbaoCreate result = " + result + " id = " + hongbaoId);
    }

    @Override
    public void onHongbaoGrabHongbao(int result, String hongbaoId, int money) {
        // The flag is raised before the listener hears the result. For example, result 0 with
        // money 88 sets it, while result 0 with money 0 does not.
        if (result == GRAB_OK && money > 0) {
            setHaveNewHongbao(true);
        }
        if (onHongbaoHolderListener != null) {
            onHongbaoHolderListener.onHongbaoGrabResult(result, hongbaoId, money);
        }
    }

    /**
     * The packets with shares left on joining are offered like newly coming ones.
     */
    @Override
    public void onHongbaoQueryHongbaoList(HongbaoInfo[] hongbaoInfos) {
        // A null array, or no popup listener, drops the whole list.
        if (onHongbaoHolderListener != null && hongbaoInfos != null) {
            for (HongbaoInfo info : hongbaoInfos) {
                // Packets with no shares left are skipped; the holder still drops ids it already
                // shows or queues.
                if (info.getRemainCount() > 0) {
                    onHongbaoHolderListener.onHongbaoComing(info);
                }
            }
        }
    }

    @Override
    public void onHongbaoQueryHongbaoGrabList(String hongbaoId, GrabInfo[] grabInfos) {
        if (onHongbaoHolderListener != null) {
            onHongbaoHolderListener.onHongbaoGrabList(hongbaoId, grabInfos);
        }
    }

    @Override
    public void onHongbaoQuerySelfGrabList(UserGrabInfo[] userGrabInfos) {
        if (onSelfGrabListListener != null) {
            onSelfGrabListListener.onSelfGrabList(userGrabInfos);
        }
    }

    @Override
    public void onHongbaoQueryBalance(boolean result, int money) {
        GenseeLog.d(TAG, "onHongbaoQueryBalance result = " + result + " money = " + money);
    }

    @Override
    public void onHongbaoComingNotify(HongbaoInfo hongbaoInfo) {
        // A live notice goes straight to the popup, without the remain-count check the joined list
        // gets.
        if (onHongbaoHolderListener != null) {
            onHongbaoHolderListener.onHongbaoComing(hongbaoInfo);
        }
    }

    @Override
    public void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo, int hongbaoType) {
        if (onHongbaoGrabbedNotifyListener != null) {
            onHongbaoGrabbedNotifyListener.onHongbaoGrabbedNotify(hongbaoId, grabInfo, hongbaoType);
        }
    }

    /**
     * Someone grabbed a packet; the rooms show it as a chat line.
     */
    public interface OnHongbaoGrabbedNotifyListener {
        void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo, int hongbaoType);
    }

    /**
     * The red packet popup.
     */
    public interface OnHongbaoHolderListener {
        void onHongbaoComing(HongbaoInfo hongbaoInfo);

        void onHongbaoGrabResult(int result, String hongbaoId, int money);

        void onHongbaoGrabList(String hongbaoId, GrabInfo[] grabInfos);

        void onHaveNewHongbao(boolean haveNew);
    }

    /**
     * The list of packets the user received.
     */
    public interface OnSelfGrabListListener {
        void onSelfGrabList(UserGrabInfo[] userGrabInfos);
    }
}
