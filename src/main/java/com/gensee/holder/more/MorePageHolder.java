/*
 * Builds the slide-in "more" panel with three grids: live controls (for the host only), room
 * settings and sharing. Each grid is backed by a list of icon, label and action entries that
 * reInit rebuilds from the current RTLive, preference and Q&A state. show(true) calls reInit, so
 * the labels match the state at the moment the panel opens. Tapping any entry hides the panel
 * before running its action. Most actions go to the MorePageItemClick supplied at construction,
 * while the pause, chat and Q&A toggles call RTLive directly. Tapping the blank area also hides
 * the panel.
 */
package com.gensee.holder.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.ui.privacy.PrivacyPolicyUtil;
import com.gensee.room.RTRoom;
import com.gensee.routine.State;
import com.gensee.util.AnimationUtils;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

public class MorePageHolder extends BaseHolder {

    private GridView liveControlGv;
    private GridView roomSetGv;
    private GridView shareGv;

    /**
     * One adapter per grid; each is given its matching list through notifyData on every rebuild.
     */
    private MorePageAdapter liveControlAdapter;
    private MorePageAdapter roomSetAdapter;
    private MorePageAdapter shareAdapter;

    private View morePageBlankArea;

    private View rlLiveControl;

    /**
     * Each list is created on the first rebuild and then cleared and refilled, so each adapter
     * keeps receiving the same list instance.
     */
    private List<MoreItemBean> liveControlList;
    private List<MoreItemBean> roomSetList;
    private List<MoreItemBean> shareList;

    private MorePageItemClick morePageItemClick;

    private QaImpl qaImpl;
    private ChatImpl chatImpl;

    private boolean isFirst = true;

    /**
     * listener must implement MorePageItemClick, and objs must hold a QaImpl at index 0 and a
     * ChatImpl at index 1, because initData and initDatas cast them that way.
     */
    public MorePageHolder(View rootView, Object listener, Object... objs) {
        super(rootView, listener, objs);
    }

    @Override
    protected void initData(Object data) {
        morePageItemClick = (MorePageItemClick) data;
    }

    @Override
    protected void initDatas(Object... objs) {
        qaImpl = (QaImpl) objs[0];
        chatImpl = (ChatImpl) objs[1];
    }

    @Override
    protected void initComp(Object listener) {
        morePageBlankArea = findViewById(R.id.morePageBlankArea);
        morePageBlankArea.setOnClickListener(this);

        liveControlGv = (GridView) findViewById(R.id.moreLiveControlGv);
        liveControlAdapter = new MorePageAdapter();
        liveControlGv.setAdapter(liveControlAdapter);

        rlLiveControl = findViewById(R.id.rlLiveControl);

        roomSetGv = (GridView) findViewById(R.id.moreRoomSetGv);
        roomSetAdapter = new MorePageAdapter();
        roomSetGv.setAdapter(roomSetAdapter);

        shareGv = (GridView) findViewById(R.id.moreShareGv);
        shareAdapter = new MorePageAdapter();
        shareGv.setAdapter(shareAdapter);

        // The first fill of all grids happens here, once the three adapters exist.
        reInit();

        TextView privacyTv = (TextView) findViewById(R.id.privacy_policy_live_tv);
        privacyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
                PrivacyPolicyUtil.jumpToPrivacyPolicyDetail(getContext());
            }
        });
        // Wraps the localized title in 《 》 brackets.
        privacyTv.setText("《" + getString(R.string.privacy_policy) + "》");

        TextView serviceTv = (TextView) findViewById(R.id.service_agreement_live_tv);
        serviceTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
                PrivacyPolicyUtil.jumpToServiceAgreementDetail(getContext());
            }
        });
        serviceTv.setText("《" + getString(R.string.service_agreement) + "》");
    }

    @Override
    public void show(boolean isShow) {
        // Rebuilding before the panel becomes visible means the toggled entries (pause, chat,
        // beauty and the others) show their current labels each time the panel opens.
        if (isShow) {
            reInit();
        }
        super.show(isShow);
        if (isShow) {
            AnimationUtils.enterRight2LeftWithAll(rootView);
        }else {
            AnimationUtils.enterLeft2Right(rootView);
        }
    }

    public void reInit() {
        // The host sees the live-control area and no privacy links; any other user sees the links
        // and no live controls. Room settings and sharing are rebuilt for everyone.
        if (RTLive.getIns().isHost()) {
            findViewById(R.id.privacy_ly).setVisibility(View.GONE);
            rlLiveControl.setVisibility(View.VISIBLE);
            initLiveControlArea();
        } else {
            rlLiveControl.setVisibility(View.GONE);
            findViewById(R.id.privacy_ly).setVisibility(View.VISIBLE);
        }
        initRoomSetArea();
        initShareArea();
    }

    private void initLiveControlArea() {
        // For a non-host this returns without touching the list or its adapter.
        if (RTLive.getIns().isHost()) {

            if (null == liveControlList) {
                liveControlList = new ArrayList<MoreItemBean>();
            } else {
                liveControlList.clear();
            }

            boolean isLivePause = RTLive.getIns().isLivePause();
            // The icon and label show the action a tap will perform: resume while paused, pause
            // otherwise.
            liveControlList.add(new MoreItemBean(isLivePause ? R.drawable.ic_more_start_or_resume_live :
                    R.drawable.ic_more_pause_live, isLivePause ? R.string.resume_live : R.string.pause_live, new OnClickListener() {
                public void onClick(View v) {
                    // Before the live has started (neither running nor paused), only a warning
                    // toast is shown and the state is not changed.
                    if (!RTLive.getIns().isLiveStart() && !RTLive.getIns().isLivePause()) {
                        GenseeToast.showToast(getContext(), getString(R.string.live_not_start), true, R.drawable.warming_bg, 0);
                        return;
                    }
                    // Publishing and recording are switched together, both to paused or both to
                    // running.
                    if (!RTLive.getIns().isLivePause()) {
                        RTLive.getIns().roomPublish(State.S_PAUSED.getValue());
                        RTLive.getIns().roomRecord(State.S_PAUSED.getValue());
                    } else {
                        RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
                        RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
                    }

                }
            }));

            GLiveSharePreferences sharePreferences = GLiveSharePreferences.getIns();
            // The screen-share entry appears only when this preference is true, which is also its
            // default.
            if (sharePreferences.getBoolean("glive.pub.video.encode.type", true)) {
                // The label reads as "end" while this user's own screen share is playing and as
                // "start" otherwise; the actual start or stop is left to onItemAsStart.
                boolean isShared = RTRoom.getIns().getAsEvent().isSelfAsPlaying();

                liveControlList.add(new MoreItemBean(R.drawable.ic_more_desk_share, isShared ? R.string.as_end : R.string.as_start, new OnClickListener() {

                    public void onClick(View arg0) {
                        // While isLodPlaying is true, the share is refused with a dialog and the
                        // callback is not reached.
                        if (RTLive.getIns().isLodPlaying()) {
                            ((BaseActivity) getContext()).showCancelErrMsg(getString(R.string.lod_playing_no_desk_share), getString(R.string.i_known));
                            return;
                        }
                        morePageItemClick.onItemAsStart();
                    }
                }));
            }

            // Beauty is treated as on when the preference is missing.
            boolean isOpen = GLiveSharePreferences.getIns().getBoolean("is.beauty.open", true);
            liveControlList.add(new MoreItemBean(isOpen ? R.drawable.ic_more_beauty_close : R.drawable.ic_more_beauty_open,
                    isOpen ? R.string.beauty_close : R.string.beauty_open, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePageItemClick.onItemBeauty();
                }
            }));

            // Chat mode 1 counts as chat forbidden and drives the icon and label. A tap flips 1
            // and 0, and any other mode matches neither branch, so the tap leaves it unchanged.
            boolean isForbidChat = RTLive.getIns().getRtSdk().getChatMode() == 1;
            liveControlList.add(new MoreItemBean(isForbidChat ? R.drawable.ic_more_forbid_chat_all : R.drawable.ic_more_allow_chat_all,
                    isForbidChat ? R.string.more_chat_forbid : R.string.more_chat_allow, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle chat mode between 1 and 0
                    if (RTLive.getIns().getRtSdk().getChatMode() == 1) {
                        RTLive.getIns().getRtSdk().setChatMode(0);
                    } else if (RTLive.getIns().getRtSdk().getChatMode() == 0) {
                        RTLive.getIns().getRtSdk().setChatMode(1);
                    }
                }
            }));

            // Q&A state is read from qaImpl at build time. A tap flips only the enable flag and
            // resends the current auto-dispatch and auto-publish flags unchanged.
            boolean isQaEnable = qaImpl.getQaEnable();
            liveControlList.add(new MoreItemBean(isQaEnable ? R.drawable.ic_more_forbid_qa_all : R.drawable.ic_more_allow_qa_all,
                    isQaEnable ? R.string.more_qa_forbid : R.string.more_qa_allow, new OnClickListener() {

                public void onClick(View v) {
                    RTLive.getIns().qaSetState(qaImpl.isAutoDispatchQuestion(), qaImpl.isAutoPublishQuestion(), !qaImpl.getQaEnable());
                }
            }));

            liveControlAdapter.notifyData(liveControlList);
        }
    }

    private void initRoomSetArea() {
        if (null == roomSetList) {
            roomSetList = new ArrayList<MoreItemBean>();
        } else {
            roomSetList.clear();
        }

        // Entries go in at fixed positions 0–2. For non-hosts, the hongbao record entry goes to
        // position 3 when enabled and the settings entry is appended last, so a host gets 3
        // entries and any other user 4 or 5.
        roomSetList.add(0, new MoreItemBean(R.drawable.ic_more_choose_idc,
                R.string.switch_net, new OnClickListener() {

            public void onClick(View v) {
                morePageItemClick.onSelectIdc();
            }
        }));

        roomSetList.add(1, new MoreItemBean(R.drawable.ic_more_report_diagnose,
                R.string.diagnosis, new OnClickListener() {

            public void onClick(View v) {
                morePageItemClick.onItemSendErrorMsg();
            }
        }));

        // The skin entry's icon and label are picked from the stored day flag, which defaults to
        // false.
        boolean isDay = GLiveSharePreferences.getIns().getBoolean("key_skin_is_day", false);

        roomSetList.add(2, new MoreItemBean(isDay ? R.drawable.ic_more_night_mode
                : R.drawable.ic_more_day_mode, isDay ? R.string.pop_more_skin_night
                : R.string.pop_more_skin_day, new OnClickListener() {

            public void onClick(View v) {
                morePageItemClick.onItemSkinSwitch();
            }
        }));

        if (!RTLive.getIns().isHost()) {
            if (RTLive.getIns().isHongbaoEnable()) {
                // The icon switches to the "new" variant when the callback reports a new hongbao.
                boolean isHaveNewHongbao = morePageItemClick.isHaveNewHongbao();

                roomSetList.add(3, new MoreItemBean(isHaveNewHongbao ? R.drawable.ic_more_hb_record_new : R.drawable.ic_more_hb_record,
                        R.string.hognbao_rec, new OnClickListener() {

                    public void onClick(View view) {
                        morePageItemClick.onItemHongbao();
                    }
                }));
            }

            roomSetList.add(new MoreItemBean(R.drawable.ic_phoe_more_setting,
                    R.string.setting, new OnClickListener() {

                public void onClick(View view) {
                    morePageItemClick.onItemSetting();
                }
            }));
        }

        roomSetAdapter.notifyData(roomSetList);
    }

    private void initShareArea() {
        if (null == shareList) {
            shareList = new ArrayList<MoreItemBean>();
        } else {
            shareList.clear();
        }

        // Five share entries are added in the same order every time; none of them depends on role
        // or state.
        shareList.add(new MoreItemBean(R.drawable.ic_more_share_wx, R.string.share_wx, new OnClickListener() {
            public void onClick(View v) {
                GenseeUtils.shareWX(getContext());

            }
        }));

        shareList.add(new MoreItemBean(R.drawable.ic_more_share_quan, R.string.share_friend, new OnClickListener() {
            public void onClick(View v) {
                GenseeUtils.shareWXFriend(getContext());

            }
        }));

        shareList.add(new MoreItemBean(R.drawable.ic_more_share_qq, R.string.share_qq, new OnClickListener() {
            public void onClick(View v) {
                GenseeUtils.shareQQ(getContext());

            }
        }));

        shareList.add(new MoreItemBean(R.drawable.ic_more_share_weibo, R.string.share_wb, new OnClickListener() {
            public void onClick(View v) {
                GenseeUtils.shareSinaWeiboByActivity(getContext(), MorePageHolder.this);

            }
        }));

        shareList.add(new MoreItemBean(R.drawable.ic_more_share_link, R.string.share_copy, new OnClickListener() {
            public void onClick(View v) {
                GenseeUtils.shareCopy(getContext());
                // Confirms the copy with a toast right after shareCopy returns.
                GenseeToast.showToast(getContext(), getString(R.string.share_copied));
            }
        }));

        shareAdapter.notifyData(shareList);
    }

    @Override
    public void onClick(View v) {
        // Only the blank area is handled here; clicks on other views routed to this holder do
        // nothing.
        switch (v.getId()) {
            case R.id.morePageBlankArea:
                show(false);
                break;
        }
    }

    /**
     * Holder for one grid entry: a drawable and a string resource id, plus the action run when the
     * entry is tapped.
     */
    private class MoreItemBean {
        int moreItemImgResId;
        int moreItemTextResId;

        View.OnClickListener listener;

        public MoreItemBean(int moreItemImgResId, int moreItemTextResId,
                            View.OnClickListener listener) {
            super();
            this.moreItemImgResId = moreItemImgResId;
            this.moreItemTextResId = moreItemTextResId;
            this.listener = listener;
        }
    }

    /**
     * Adapter shared by the three grids; it inflates more_page_item cells and binds them through
     * MoreItemViewHolder.
     */
    private class MorePageAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            // Inflated without a parent, so the grid supplies the layout parameters when it adds
            // the cell.
            return LayoutInflater.from(context).inflate(R.layout.more_page_item,
                    null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new MoreItemViewHolder(view);
        }

        private class MoreItemViewHolder extends AbstractViewHolder {
            private ImageView moreItemIv;
            private TextView moreItemTv;

            public MoreItemViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                moreItemIv = (ImageView) view.findViewById(R.id.moreItemIv);
                moreItemTv = (TextView) view.findViewById(R.id.moreItemTv);
            }

            @Override
            public void initValue(int position) {
                // The click handler is set again on every bind, so a reused cell runs the action
                // of the entry now at this position.
                final MoreItemBean itemBean = (MoreItemBean) MorePageAdapter.this.getItem(position);
                moreItemIv.setImageDrawable(getDrawableByResId(itemBean.moreItemImgResId));

                // The click target is the text view's parent, which must be a LinearLayout. A tap
                // hides the panel first and then runs the entry's action, passing the icon view as
                // the clicked view.
                moreItemTv.setText(itemBean.moreItemTextResId);

                ((LinearLayout) moreItemTv.getParent()).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MorePageHolder.this.show(false);
                        itemBean.listener.onClick(moreItemIv);

                    }
                });
            }

        }
    }


    /**
     * Resolves a drawable resource id through the resources of the holder's context.
     */
    private Drawable getDrawableByResId(int id) {

        return getContext().getResources().getDrawable(id);
    }


    /**
     * Callbacks to the screen that owns the panel. Each method handles one entry's action, and
     * isHaveNewHongbao is queried while the room-settings list is built.
     */
    public interface MorePageItemClick {
        void onItemAsStart();

        void onItemSendErrorMsg();

        void onItemSkinSwitch();

        boolean isHaveNewHongbao();

        void onItemHongbao();

        void onItemSetting();

        void onItemBeauty();

        void onSelectIdc();
    }

}
