/*
 * Drives a single popup for red packets. HongbaoImpl reports each coming packet through
 * onHongbaoComing, which queues it, and showNext moves the head of pendingList into current and
 * fills in the sender, the wishes and the open button. Tapping open sends a grab for current. The
 * grab result swaps the button for the result panel and asks for the grab list, which fills the
 * adapter only while it still belongs to current. Closing moves on to the next queued packet, or
 * hides the popup when the queue is empty. Every grab notice in the room also becomes a chat line,
 * and the new-packet flag swaps the more button's icon.
 */
package com.gensee.holder.hongbao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.hongbao.impl.HongbaoImpl;
import com.gensee.holder.topfloat.LiveTopFloatHolder;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The red packet popup: a coming packet shows with its sender and wishes and an open button; after
 * the grab it shows what the user got and who grabbed it. Packets coming meanwhile wait in turn.
 */
public class HongbaoHolder extends BaseHolder implements HongbaoImpl.OnHongbaoHolderListener,
        HongbaoImpl.OnHongbaoGrabbedNotifyListener {
    /**
     * Preference key that, once true, stops the first guide from showing again; onClick writes it
     * when the guide is tapped away.
     */
    private static final String KEY_FIRST_GUIDE = "hongbao.first.guide.shown";

    private ChatImpl chatImpl;
    private HongbaoImpl hongbaoImpl;
    private LiveTopFloatHolder topFloatHolder;
    private View firstGuideLayout;
    private ImageView popMoreImage;
    /**
     * The more button's own icon, captured in setPopMoreImage so that onHaveNewHongbao(false) can
     * put it back after the new-packet icon.
     */
    private Drawable popMoreDrawable;

    private TextView tvSender;
    private TextView tvWishes;
    private View btnOpen;
    private View lyResult;
    private TextView tvResult;
    private ListView lvGrab;
    private GrabAdapter grabAdapter;

    /**
     * Packets waiting behind current, in arrival order; onHongbaoComing keeps their ids distinct
     * from each other and from current.
     */
    private Queue<HongbaoInfo> pendingList;
    /**
     * The packet on screen, null while the popup is closed.
     */
    private HongbaoInfo current;

    public HongbaoHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
    }

    @Override
    protected void initComp(Object value) {
        // The constructor's second argument must be a ChatImpl, or this cast throws.
        chatImpl = (ChatImpl) value;
        pendingList = new LinkedList<>();
        tvSender = (TextView) findViewById(R.id.hongbao_sender_tv);
        tvWishes = (TextView) findViewById(R.id.hongbao_wishes_tv);
        btnOpen = findViewById(R.id.hongbao_open_btn);
        btnOpen.setOnClickListener(this);
        findViewById(R.id.hongbao_close_iv).setOnClickListener(this);
        lyResult = findViewById(R.id.hongbao_result_ly);
        tvResult = (TextView) findViewById(R.id.hongbao_result_tv);
        lvGrab = (ListView) findViewById(R.id.hongbao_grab_lv);
        grabAdapter = new GrabAdapter();
        lvGrab.setAdapter(grabAdapter);
        // The popup starts hidden and only appears once showNext has a packet to show.
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object value) {

    }

    /**
     * Registers this holder for both popup events and grab notices, and gives hongbaoImpl to
     * RTLive as the SDK callback. It must be called before onRoomJoinSuccess, which uses
     * hongbaoImpl without a null check.
     */
    public void setHongbaoImpl(HongbaoImpl hongbaoImpl) {
        this.hongbaoImpl = hongbaoImpl;
        hongbaoImpl.setOnHongbaoHolderListener(this);
        hongbaoImpl.setOnHongbaoGrabbedNotifyListener(this);
        RTLive.getIns().setHongbaoCallback(hongbaoImpl);
    }

    /**
     * The guide starts hidden; showFirstGuide decides later whether to reveal it, and onClick
     * handles a tap on it.
     */
    public void setFirstGuildLayout(View firstGuideLayout) {
        this.firstGuideLayout = firstGuideLayout;
        firstGuideLayout.setVisibility(View.GONE);
        firstGuideLayout.setOnClickListener(this);
    }

    public void setPopMoreImage(ImageView popMoreImage) {
        this.popMoreImage = popMoreImage;
        // Keeps whatever drawable is present now, so this must run before any new-packet mark
        // replaces it.
        popMoreDrawable = popMoreImage.getDrawable();
    }

    public void setTopFloatHolder(LiveTopFloatHolder topFloatHolder) {
        this.topFloatHolder = topFloatHolder;
    }

    /**
     * Packets sent before the join are fetched so they can still be grabbed.
     */
    public void onRoomJoinSuccess() {
        hongbaoImpl.queryHongbaoList();
        showFirstGuide();
    }

    /**
     * While reconnecting a grab can not reach the server, so the open button is hidden.
     */
    public void onRoomReconneting() {
        // This only hides the button. It comes back for the current packet when that packet is
        // listed again through onHongbaoComing and its result is not shown, or for the next packet
        // in showNext.
        btnOpen.setVisibility(View.GONE);
    }

    public void setListViewHeight(boolean isLandscape) {
        ViewGroup.LayoutParams params = lvGrab.getLayoutParams();
        // Landscape and portrait read different dimensions, so this must be called again on each
        // orientation change for the list to resize.
        params.height = getContext().getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.hongbao_grab_list_land_height : R.dimen.hongbao_grab_list_height);
        lvGrab.setLayoutParams(params);
    }

    /**
     * The guide to the red packet records shows once, for a viewer in a room with red packets,
     * and not in full screen.
     */
    public void showFirstGuide() {
        if (firstGuideLayout == null || RTLive.getIns().isHost() || !RTLive.getIns().isHongbaoEnable()) {
            return;
        }
        // The guide is also skipped while the low bit of the top float holder's UI mode is set.
        if (topFloatHolder != null && (topFloatHolder.getUIMode() & 1) == 1) {
            return;
        }
        // The preference stays false until the guide is tapped away, so the guide reappears on
        // every join until then.
        if (!GLiveSharePreferences.getIns().getBoolean(KEY_FIRST_GUIDE, false)) {
            firstGuideLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showNext() {
        // Removes the head of the queue. An empty queue yields null, which closes the popup and
        // leaves current null, so the next coming packet opens it again.
        current = pendingList.poll();
        if (current == null) {
            show(false);
            return;
        }
        tvSender.setText(getString(R.string.hongbao_from, GenseeUtils.filterNickName(current.getUserName())));
        tvWishes.setText(current.getWishes());
        // The button state is reset for each packet, because the previous packet may have left it
        // hidden or disabled after a grab.
        btnOpen.setVisibility(RTLive.getIns().isReconnecting() ? View.GONE : View.VISIBLE);
        btnOpen.setEnabled(true);
        lyResult.setVisibility(View.GONE);
        // Clearing the list keeps the previous packet's grabbers from showing under the new one.
        grabAdapter.notifyData(null);
        show(true);
    }

    /**
     * False whenever the popup is closed, so late answers for a dismissed packet are dropped.
     */
    private boolean isCurrent(String hongbaoId) {
        return current != null && current.getId().equals(hongbaoId);
    }

    @Override
    public void onHongbaoComing(final HongbaoInfo hongbaoInfo) {
        post(() -> {
            // A packet listed again after a rejoin is not offered twice.
            if (isCurrent(hongbaoInfo.getId())) {
                // A visible result means this packet was already grabbed. The button is therefore
                // restored only for an unopened packet, for example one whose button a reconnect
                // had hidden.
                if (lyResult.getVisibility() != View.VISIBLE) {
                    btnOpen.setVisibility(View.VISIBLE);
                }
                return;
            }
            // A packet that is already waiting is not queued a second time.
            for (HongbaoInfo pending : pendingList) {
                if (pending.getId().equals(hongbaoInfo.getId())) {
                    return;
                }
            }
            pendingList.offer(hongbaoInfo);
            // A packet that arrives while another is on screen just waits until close advances the
            // queue.
            if (current == null) {
                showNext();
            }
        });
    }

    @Override
    public void onHongbaoGrabResult(final int result, final String hongbaoId, final int money) {
        post(() -> {
            // A result for a packet no longer on screen is ignored here, although HongbaoImpl has
            // already raised the new mark for it.
            if (!isCurrent(hongbaoId)) {
                return;
            }
            btnOpen.setVisibility(View.GONE);
            lyResult.setVisibility(View.VISIBLE);
            // Money counts only with GRAB_OK and a positive amount. For example, GRAB_OK with
            // money 0 shows the same text as a failed grab.
            if (result == HongbaoImpl.GRAB_OK && money > 0) {
                tvResult.setText(getString(R.string.hongbao_grab_ok, GenseeUtils.getRMBText(money)));
            } else {
                tvResult.setText(R.string.hongbao_grab_none);
            }
            // The grab list is fetched after every result, whether the grab succeeded or not.
            hongbaoImpl.queryGrabList(hongbaoId);
        });
    }

    @Override
    public void onHongbaoGrabList(final String hongbaoId, final GrabInfo[] grabInfos) {
        post(() -> {
            // A null array leaves the list as it was.
            if (isCurrent(hongbaoId) && grabInfos != null) {
                grabAdapter.notifyData(Arrays.asList(grabInfos));
            }
        });
    }

    /**
     * A new packet in the records marks the more button.
     */
    @Override
    public void onHaveNewHongbao(final boolean haveNew) {
        post(() -> {
            // Without a more button from setPopMoreImage, the mark has nowhere to show.
            if (popMoreImage == null) {
                return;
            }
            if (haveNew) {
                popMoreImage.setImageResource(R.drawable.ic_top_more_new);
            } else {
                popMoreImage.setImageDrawable(popMoreDrawable);
            }
        });
    }

    /**
     * Every grab in the room becomes a chat line; type 3 is a packet given to one user.
     */
    @Override
    public void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo, int hongbaoType) {
        // Notices without grab info, or arriving while no chat is set, are dropped.
        if (chatImpl != null && grabInfo != null) {
            String name = GenseeUtils.filterNickName(grabInfo.getUserName());
            String money = GenseeUtils.getRMBText(grabInfo.getMoney());
            chatImpl.addHongbaoMsg(getString(hongbaoType == 3 ? R.string.hongbao_direct_msg : R.string.hongbao_grabbed_msg,
                    name, money));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hongbao_open_btn) {
            // Disabling the button before sending blocks a second grab of the same packet. The
            // button stays disabled until the result hides it or showNext enables it again.
            if (current != null) {
                btnOpen.setEnabled(false);
                hongbaoImpl.grab(current.getId());
            }
        } else if (id == R.id.hongbao_close_iv) {
            // Close does not grab. It discards current and shows the next waiting packet, or hides
            // the popup.
            showNext();
        } else if (v == firstGuideLayout) {
            firstGuideLayout.setVisibility(View.GONE);
            // Storing true keeps showFirstGuide from showing the guide on later joins.
            GLiveSharePreferences.getIns().putBoolean(KEY_FIRST_GUIDE, true);
        }
    }

    /**
     * Binds the current packet's GrabInfo items to rows, one name and one amount each.
     */
    private class GrabAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.hongbao_grab_item, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new GrabViewHolder(view);
        }

        private class GrabViewHolder extends AbstractViewHolder {
            private TextView tvName;
            private TextView tvMoney;

            GrabViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                tvName = (TextView) view.findViewById(R.id.hongbao_grab_name_tv);
                tvMoney = (TextView) view.findViewById(R.id.hongbao_grab_money_tv);
            }

            @Override
            public void initValue(int position) {
                // The items are the GrabInfo array handed over in onHongbaoGrabList.
                GrabInfo grabInfo = (GrabInfo) getItem(position);
                tvName.setText(GenseeUtils.filterNickName(grabInfo.getUserName()));
                tvMoney.setText(GenseeUtils.getRMBText(grabInfo.getMoney()));
            }
        }
    }
}
