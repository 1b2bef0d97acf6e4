/*
 * Shows a paged list of on-demand recordings and binds each row's expand, edit, share and play
 * actions. getRemoteData requests the page in currentPage through ReqMultiple.reqVodList and
 * passes the result to the base class with sendMessage. Edit and play both go through
 * getVodDetails, which keeps the last fetched VodDetails in vodDetails as a one-entry cache keyed
 * by id. Playing builds an InitParam from those details and stored login values, then opens
 * VodActivity with the player URL and subject as extras.
 */
package com.gensee.glive.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.activity.EditItemActivity;
import com.gensee.glive.manage.activity.LiveListActivity;
import com.gensee.glive.manage.entity.UserEntity;
import com.gensee.glive.manage.entity.Vod;
import com.gensee.glive.manage.entity.VodDetails;
import com.gensee.glive.manage.entity.VodListEntity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.glive.vod.VodActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class WebcastVodListFragment extends AbstractVodListFragment {


    /**
     * Details of the last recording fetched through getVodDetails. They are reused when the same
     * id is requested again and overwritten by each successful fetch.
     */
    VodDetails vodDetails;

    @Override
    protected void getRemoteData() {
        // Only the page number is sent, with no live filter. On an accepted reply, totalpage is
        // refreshed and message 201 carries the items; otherwise message 200 carries null.
        ReqMultiple.reqVodList(currentPage, new IHttpProxyResp() {
            @Override
            public void onResp(RespBase resp) {
                GenseeLog.d("queryListByPaging OnResp = " + resp);
                if (checkParams(resp)) {
                    VodListEntity listEntity = (VodListEntity) resp.getResultData();
                    totalpage = listEntity.getTotalPages();
                    sendMessage(201, listEntity.getList());
                } else {
                    sendMessage(200, null);
                }
            }
        });
    }


    /**
     * Binds one row, and items that are not Vod are skipped. There is no status button here.
     */
    @Override
    protected void initItem(final int position, Object itemObject, final ItemAdapter.ItemViewHolder viewHolder) {

        if (itemObject instanceof Vod) {
            final Vod vodParams = (Vod) itemObject;
            setItemIvBg(viewHolder.ivLiveBg, vodParams.getRandom());
            // A null startTime, or one that fails to parse or format as a numeric timestamp,
            // leaves the time blank instead of breaking the bind.
            if (vodParams.getStartTime() != null) {
                try {
                    viewHolder.tv_time.setText(GenseeUtils.timeStamp2Date(Long.parseLong(vodParams.getStartTime()), null, null));
                } catch (Exception e) {
                    viewHolder.tv_time.setText("");
                }
            } else {
                viewHolder.tv_time.setText("");
            }
            // The displayed subject is passed through GenseeUtils.formatText with a limit of 12,
            // while sharing still sends the full subject.
            final String subject = GenseeUtils.formatText(vodParams.getSubject(), 12);
            viewHolder.tvLiveSubject.setText(subject);

            // 点击展开或收起布局
            viewHolder.rlShowExpansionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the panel and the arrow icon. Expanding marks this recording's id
                    // and rebinds all rows; collapsing clears the mark.
                    if (viewHolder.rlExpansion.getVisibility() == View.VISIBLE) {
                        viewHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_dowm);
                        viewHolder.rlExpansion.setVisibility(View.GONE);
                        setMark(null);
                    } else {
                        viewHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_up);
                        viewHolder.rlExpansion.setVisibility(View.VISIBLE);
                        setMark(vodParams.getId());
                        itemAdapter.notifyDataSetChanged();
                        // 如果是最后一项弹开后，列表自动下滑
                        int lastVisable = linearLayoutManager.findLastVisibleItemPosition();
                        int itemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_height);
                        int expansionMenuHeight = getActivity().getResources().getDimensionPixelSize(R.dimen
                                .item_expansion_height);
                        // 最后一项的展开
                        if (lastVisable == position) {
                            // The child index is clamped to the last attached child, and the
                            // scroll equals that child's overhang below the list plus the panel
                            // height. For example, a bottom of 1000, a list height of 960 and a
                            // panel of 240 give a scroll of 280, run 100 ms after the click.
                            int lastPos = Math.min(lastVisable - linearLayoutManager.findFirstVisibleItemPosition(), recyclerView.getChildCount() - 1);
                            final int bottom = recyclerView.getChildAt(lastPos).getBottom() - recyclerView
                                    .getHeight() + expansionMenuHeight;
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollBy(0, bottom);
                                }
                            }, 100);
                        }
                        // 最后一项上面的展开
                        if (linearLayoutManager.findLastVisibleItemPosition() == (position + 1)) {
                            // For the row just above the last visible one, offset becomes
                            // itemHeight minus the last child's overhang. For example, with
                            // itemHeight 180, an overhang of 30 and a panel of 240, offset is 150,
                            // which is less than 240, so the list scrolls by 90.
                            int lastPos = Math.min(lastVisable - linearLayoutManager.findFirstVisibleItemPosition(), recyclerView.getChildCount() - 1);
                            int offset = recyclerView.getChildAt(lastPos)
                                    .getBottom()
                                    - recyclerView
                                    .getHeight();
                            offset = itemHeight - offset;
                            if (offset < expansionMenuHeight) {
                                recyclerView.smoothScrollBy(0, expansionMenuHeight - offset);
                            }
                        }
                    }
                }
            });
            // A listener makes the expansion area clickable, so its taps go to this empty handler.
            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // 展开布局－编辑点击
            viewHolder.tvExpansionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit opens EditItemActivity with the details placed in
                    // GLiveApplication.selectedItemEntity, but only if a user entity exists when
                    // the callback runs.
                    getVodDetails(vodParams.getId(), new ReqComplete() {
                        @Override
                        public void complete(VodDetails selectedItemEntity) {
                            UserEntity user = GLiveApplication.getUserEntity();
                            if (user != null) {
                                Map<String, String> params = new HashMap<>();
                                params.put("appUID", user.getAppUID());
                                params.put("id", vodParams.getId());
                                GLiveApplication.selectedItemEntity = selectedItemEntity;
                                startActivity(new Intent(getActivity(), EditItemActivity.class));
                            }
                        }
                    });
                }
            });
            // 展开布局-分享点击
            viewHolder.tvExpansionshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing happens only when an attendee join URL is present. The host is cast
                    // to LiveListActivity.
                    if (vodParams.getAttendeeJoinUrl() != null)
                        ((LiveListActivity) getActivity()).showShareLayout(vodParams
                                .getAttendeeJoinUrl(), vodParams.getSubject());
                }
            });
            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
            // 点击进入点播
            viewHolder.lyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Play reads the code, id and password from the fetched details; the password
                    // becomes the on-demand password.
                    getVodDetails(vodParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(VodDetails details) {
                            String domain = GLiveApplication.getDomain();
                            String number = details.getCode();
                            String liveId = details.getId();
                            // Stored login values may be null if nothing was saved under these
                            // keys.
                            String loginAccount = GLiveSharePreferences.getIns().getString("login_account", null);
                            String loginPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);
                            String vodPwd = details.getPassword();
                            InitParam params = new InitParam();
                            params.setDomain(domain);
                            params.setNumber(number);
                            params.setLiveId(liveId);
                            params.setLoginAccount(loginAccount);
                            params.setLoginPwd(loginPwd);
                            params.setVodPwd(vodPwd);
                            params.setNickName(GLiveApplication.getUserEntity().getUserName());
                            // Service type 0 maps to WEBCAST, and every other value maps to
                            // TRAINING.
                            params.setServiceType(GLiveApplication.getServiceType() == 0 ? ServiceType.WEBCAST
                                    : ServiceType.TRAINING);
                            Intent intent = new Intent();
                            // Besides the InitParam, the player URL and subject from the details
                            // are sent as extras to VodActivity.
                            intent.putExtra("VOD_JOIN_PARAM", params);
                            intent.putExtra("VOD_PLAYER_URL", details.getAttendeeJoinUrl());
                            intent.putExtra("VOD_PLAYER_SUBJECT", details.getSubject());
                            intent.setClass(getActivity(), VodActivity.class);
                            startActivity(intent);
                        }
                    });

                }
            });
        }
    }

    /**
     * A cache hit on the same id completes at once with no request. Otherwise, when a user entity
     * exists, the loading indicator starts and details are requested by appUID and id. The
     * callback fires only if checkParams accepts the reply, so a missing user or a rejected reply
     * leaves the click without effect.
     */
    private void getVodDetails(String vodId, ReqComplete reqComplete) {
        if (vodDetails != null && vodDetails.getId().equals(vodId)) {
            reqComplete.complete(vodDetails);
        } else {
            UserEntity user = GLiveApplication.getUserEntity();
            if (user != null) {
                Map<String, String> params = new HashMap<>();
                params.put("appUID", user.getAppUID());
                params.put("id", vodId);
                ((BaseActivity) getActivity()).startLoading();
                ReqMultiple.getVodDetails(params, new IHttpProxyResp() {
                    @Override
                    public void onResp(RespBase resp) {
                        if (checkParams(resp)) {
                            VodDetails details = (VodDetails) resp.getResultData();
                            vodDetails = details;
                            reqComplete.complete(details);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback that getVodDetails invokes with the recording's details, whether they come from the
     * cache or from the network.
     */
    interface ReqComplete {
        void complete(VodDetails details);
    }
}
