/*
 * Fetches pages of recorded sessions and binds each Vod into a row with a start time, a formatted
 * subject, a colored background and an expandable panel. The response handler records totalpage
 * and passes the list through sendMessage with code 201, or sends code 200 with no data when
 * checkParams rejects the response. Edit and row taps both go through getVodDetails, which reuses
 * the last fetched details when the id matches and otherwise requests them. A row tap builds an
 * InitParam and opens the playback room through GSRoomManager. The vodDetails field is shared by
 * both taps across every row.
 */
package com.gensee.ui.sitemanage.fragment;

import android.content.Intent;
import android.view.View;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.glivesdk.GSRoomManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.activity.EditItemActivity;
import com.gensee.ui.sitemanage.activity.LiveListActivity;
import com.gensee.ui.sitemanage.entity.UserEntity;
import com.gensee.ui.sitemanage.entity.Vod;
import com.gensee.ui.sitemanage.entity.VodDetails;
import com.gensee.ui.sitemanage.entity.VodListEntity;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

public class WebcastVodListFragment extends AbstractVodListFragment {

    /**
     * Most recent details from getVodDetails, reused as a one-entry cache keyed by id.
     */
    VodDetails vodDetails;

    @Override
    protected void getRemoteData() {

        // Only currentPage is sent with this request; the result arrives in onResp.
        ReqMultiple.reqVodList(currentPage, new IHttpProxyResp() {
            @Override
            public void onResp(RespBase resp) {

                GenseeLog.d("queryListByPaging OnResp = " + resp);
                // A rejected response reports code 200 with no list; otherwise totalpage is
                // updated before the list is sent with code 201.
                if (!checkParams(resp)) {
                    sendMessage(200, null);
                } else {
                    VodListEntity vodListEntity = ((VodListEntity) resp.getResultData());
                    totalpage = vodListEntity.getTotalPages();
                    sendMessage(201, vodListEntity.getList());
                }
            }
        });
    }


    /**
     * Binds only Vod items. Listeners are recreated on each bind, so each closure captures this
     * row's Vod and position.
     */
    @Override
    protected void initItem(final int position, Object item, final BaseItemListFragment.ItemAdapter.ItemViewHolder viewHolder) {
        if (item instanceof Vod) {
            final Vod vodParams = (Vod) item;

            setItemIvBg(viewHolder.ivLiveBg, vodParams.getRandom());

            // A null or unparsable start timestamp clears the time view, so a recycled row never
            // keeps another row's value.
            if (vodParams.getStartTime() != null) {
                try {
                    String startTime = GenseeUtils.timeStamp2Date(Long.parseLong(vodParams.getStartTime()), null, null);
                    viewHolder.tv_time.setText(startTime);
                } catch (Exception e) {
                    viewHolder.tv_time.setText("");
                }
            } else {
                viewHolder.tv_time.setText("");
            }

            // The subject goes through GenseeUtils.formatText with 12 as its second argument
            // before it is shown.
            viewHolder.tvLiveSubject.setText(GenseeUtils.formatText(vodParams.getSubject(),12));

            // Expanding records the Vod id with setMark, refreshes the adapter and scrolls so that
            // the panel shows; collapsing clears the mark.
            viewHolder.rlShowExpansionContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewHolder.rlExpansion.getVisibility() == View.VISIBLE) {
                        viewHolder.ibShowExpansion
                                .setBackgroundResource(R.drawable.ic_item_dowm);
                        viewHolder.rlExpansion
                                .setVisibility(View.GONE);
                        setMark(null);
                    } else {
                        viewHolder.ibShowExpansion
                                .setBackgroundResource(R.drawable.ic_item_up);
                        viewHolder.rlExpansion
                                .setVisibility(View.VISIBLE);
                        setMark(vodParams.getId());
                        itemAdapter.notifyDataSetChanged();
                        // 如果最后一个元素展开,同时最后一个元素的高度小于额外的
                        int lastItemPos = linearLayoutManager.findLastVisibleItemPosition();
                        int defaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.gl_item_height);
                        final int expansionHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.gl_item_expansion_height);
                        if (lastItemPos == position) {// 最后一个元素展开 ,需要滚动,让最后一个元素的展开区域能够显示
                            // childIndex is the adapter position minus the first visible position,
                            // clamped to the last attached child. distance is how far that child's
                            // bottom lies past the list bottom, plus the panel height. Example:
                            // bottom 1000, list 980 and panel 200 give 220, scrolled after a 100
                            // ms delay.
                            int childIndex = Math.min(lastItemPos - linearLayoutManager.findFirstVisibleItemPosition(), recyclerView.getChildCount() - 1);
                            View lastChild = recyclerView.getChildAt(childIndex);
                            int direction = (lastChild.getBottom() - recyclerView.getHeight()) + expansionHeight;
                            final int distance = direction;
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollBy(0, distance);
                                }
                            }, 100);
                        }
                        if (linearLayoutManager.findLastVisibleItemPosition() == (position + 1)) { //下面一个
                            int childIndex = Math.min(lastItemPos - linearLayoutManager.findFirstVisibleItemPosition(), recyclerView.getChildCount() - 1);
                            View lastChild = recyclerView.getChildAt(childIndex);
                            // lastShowHeight is the visible part of the following row; when the
                            // panel is taller, the list scrolls by the shortfall. Example:
                            // 150-pixel rows with 50 hidden and a 200-pixel panel scroll by 100.
                            int lastShowHeight = defaultHeight - (lastChild.getBottom() - recyclerView.getHeight());
                            if (lastShowHeight < expansionHeight) {
                                recyclerView.smoothScrollBy(0, expansionHeight - lastShowHeight);
                            }

                        }
                    }
                }
            });

            // Empty listener, so taps on the expanded panel are handled here and do nothing.
            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            // Edit reuses or fetches the details. Only when a user entity exists does it store
            // them in SiteLoginManager.selectedItemEntity, before starting EditItemActivity.
            viewHolder.tvExpansionEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getVodDetails(vodParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(VodDetails recordDetailsEntity) {

                            UserEntity userEntity = SiteLoginManager.getInstance().getUserEntity();
                            if (userEntity != null) {
                                Map<String, String> parmMap = new HashMap<String, String>();
                                parmMap.put("appUID", userEntity.getAppUID());
                                parmMap.put("id", vodParams.getId());

                                SiteLoginManager.getInstance().selectedItemEntity = recordDetailsEntity;

                                Intent it = new Intent(getActivity(),
                                        EditItemActivity.class);

                                startActivity(it);
                            }

                        }
                    });

                }
            });
            viewHolder.tvExpansionshare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Sharing runs only when an attendee join URL exists; the host activity is
                    // cast to LiveListActivity.
                    if (vodParams.getAttendeeJoinUrl() != null) {
                        ((LiveListActivity) getActivity()).showShareLayout(vodParams.getAttendeeJoinUrl(), vodParams.getSubject());
                    }
                }
            });

            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // A row tap builds an InitParam from the details (code, id and playback password) plus
            // the stored login account and password and the user name. Service type 0 maps to
            // WEBCAST and any other value to TRAINING. The share address and subject are saved to
            // preferences before GSRoomManager.jumpToVodRoom opens the room with its isShowShare
            // flag.
            viewHolder.lyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    getVodDetails(vodParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(VodDetails recordDetailsEntity) {

                            String domain = SiteLoginManager.getInstance().getDomain();

                            String id = recordDetailsEntity.getId();
                            String account = GLiveSharePreferences.getIns().getString("login_account", null);
                            String loginPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);

                            InitParam joinparams = new InitParam();
                            joinparams.setDomain(domain);
                            joinparams.setNumber(recordDetailsEntity.getCode());
                            joinparams.setLiveId(recordDetailsEntity.getId());
                            joinparams.setLoginAccount(account);
                            joinparams.setLoginPwd(loginPwd);
                            joinparams.setVodPwd(recordDetailsEntity.getPassword());
                            joinparams.setNickName(SiteLoginManager.getInstance().getUserEntity().getUserName());
                            joinparams.setServiceType(SiteLoginManager.getInstance().getServiceType() == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING);
                            GLiveSharePreferences.getIns().putShareAddr((recordDetailsEntity.getAttendeeJoinUrl()));
                            GLiveSharePreferences.getIns().putSubject(recordDetailsEntity.getSubject());
                            GSRoomManager.jumpToVodRoom(getActivity(), joinparams, GSRoomManager.isShowShare);
                        }
                    });

                }
            });
        }
    }

    /**
     * Uses the same 0, 1, 2 and other mapping as the live list, but with the VOD backgrounds.
     */
    protected void setItemIvBg(View ivLiveBg, int wChat) {
        if (wChat == 0) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_vod_blue);
        } else if (wChat == 1) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_vod_violet);
        } else if (wChat == 2) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_vod_green);
        } else {
            ivLiveBg.setBackgroundResource(R.drawable.ic_vod_yellow);
        }
    }

    /**
     * Answers straight from the cache when the last details carry the same id. Otherwise it starts
     * the host's loading indicator and requests the details with appUID and id. No request is made
     * without a user entity, and the callback runs only for responses that pass checkParams.
     * Example: tapping edit and then the row of the same item makes a single request.
     */
    private void getVodDetails(final String id, final ReqComplete reqComplete) {
        if (vodDetails != null && vodDetails.getId().equals(id)) {
            reqComplete.complete(vodDetails);
        } else {
            UserEntity userEntity = SiteLoginManager.getInstance().getUserEntity();
            if (userEntity != null) {
                Map<String, String> parmMap = new HashMap<>();
                parmMap.put("appUID", userEntity.getAppUID());
                parmMap.put("id", id);

                ((BaseActivity) getActivity()).startLoading();

                ReqMultiple.getVodDetails(parmMap, new IHttpProxyResp() {

                    @Override
                    public void onResp(RespBase resp) {

                        if (checkParams(resp)) {
                            vodDetails = (VodDetails) resp.getResultData();
                            reqComplete.complete(vodDetails);
                        }

                    }
                });
            }
        }

    }

    /**
     * Callback that receives the details from getVodDetails, either cached or freshly fetched.
     */
    interface ReqComplete {
        void complete(VodDetails devodDetails);
    }

}
