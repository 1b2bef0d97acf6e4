/*
 * Shows a paged list of webcast sessions, filtered by the isLiving flag, and binds each row's
 * expand, edit, share and join actions. getRemoteData asks ReqMultiple for the page in currentPage
 * and hands the result to the base class through sendMessage. Edit and join both go through
 * getLiveDetails, which keeps the last fetched LiveDetails in the liveDetails field as a one-entry
 * cache keyed by id. Joining builds JoinParams from those details plus stored login values and
 * opens PublishLiveActivity. onResume inserts a newly created session left in
 * GLiveApplication.createdlive at the top of the list.
 */
package com.gensee.glive.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.activity.EditItemActivity;
import com.gensee.glive.manage.activity.LiveListActivity;
import com.gensee.glive.manage.activity.PublishLiveActivity;
import com.gensee.glive.manage.entity.Live;
import com.gensee.glive.manage.entity.LiveDetails;
import com.gensee.glive.manage.entity.LiveListEntity;
import com.gensee.glive.manage.entity.UserEntity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class WebcastLiveListFragment extends AbstractLiveListFragment {

    /**
     * Status codes compared against Live.getStatus(). Only LIVE_STATUS_LIVING is read in this
     * class, to decide whether a row shows its living button.
     */
    public static final int LIVE_STATUS_END = 0;
    public static final int LIVE_STATUS_READY = 1;
    public static final int LIVE_STATUS_LIVING = 2;

    /**
     * Details of the last item fetched through getLiveDetails. They are reused when the same id is
     * asked for again and replaced on each successful fetch for another id.
     */
    LiveDetails liveDetails;

    @Override
    protected void getRemoteData() {
        GenseeLog.d("queryListByPaging");

        Map<String, String> params = new HashMap<>();
        // The request carries the current isLiving flag and page number, and the reply arrives in
        // onResp. When checkParams accepts it, totalpage is updated from the response before
        // message 201 carries that page's list; otherwise message 200 goes out with null data.
        ReqMultiple.reqLiveList(isLiving, currentPage, new IHttpProxyResp() {
            @Override
            public void onResp(RespBase resp) {
                GenseeLog.d("queryListByPaging OnResp = " + resp);
                if (checkParams(resp)) {
                    LiveListEntity listEntity = (LiveListEntity) resp.getResultData();
                    totalpage = listEntity.getTotalPages();
                    sendMessage(201, listEntity.getList());
                } else {
                    sendMessage(200, null);
                }
            }
        });
    }

    /**
     * Reload entry point for outside callers. A pull refresh sets bPullRefresh and rewinds to page
     * 1; without one, currentPage is left unchanged. setMark(null) clears any expanded-row mark
     * before the list is fetched again.
     */
    public void getRemoteData(boolean bPullRefresh, boolean isLiving) {
        if (bPullRefresh) {
            this.bPullRefresh = true;
            currentPage = 1;
        }
        this.isLiving = isLiving;
        setMark(null);
        getRemoteData();
    }

    /**
     * Binds one row, and any item that is not a Live is left untouched. The listeners capture
     * liveParams and viewHolder as finals, so each click acts on the item bound at that moment.
     */
    @Override
    protected void initItem(final int position, Object itemObject, final ItemAdapter.ItemViewHolder viewHolder) {
        if (itemObject instanceof Live) {
            final Live liveParams = (Live) itemObject;
            setItemIvBg(viewHolder.ivLiveBg, liveParams.getRandom());
            viewHolder.btnLiving.setVisibility(liveParams.getStatus() == LIVE_STATUS_LIVING ? View.VISIBLE : View.GONE);
            // startTime is a string holding a numeric timestamp. If it is null, or if
            // Long.parseLong or the formatter throws, the time is left blank and the bind does not
            // fail.
            if (liveParams.getStartTime() != null) {
                try {
                    viewHolder.tv_time.setText(GenseeUtils.timeStamp2Date(Long.parseLong(liveParams.getStartTime()), null, null));
                } catch (Exception e) {
                    viewHolder.tv_time.setText("");
                }
            } else {
                viewHolder.tv_time.setText("");
            }
            viewHolder.tvLiveSubject.setText(liveParams.getSubject());

            // Setting a listener makes the expansion area clickable, so taps on it are taken by
            // this empty handler.
            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });
            // 点击展开或收起布局
            viewHolder.rlShowExpansionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the expansion panel. Collapsing shows the down arrow and clears the
                    // mark. Expanding shows the up arrow and records this item's id as the mark
                    // before the adapter rebinds all rows.
                    if (viewHolder.rlExpansion.getVisibility() == View.VISIBLE) {
                        viewHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_dowm);
                        viewHolder.rlExpansion.setVisibility(View.GONE);
                        setMark(null);
                    } else {
                        viewHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_up);
                        viewHolder.rlExpansion.setVisibility(View.VISIBLE);
                        setMark(liveParams.getId());
                        itemAdapter.notifyDataSetChanged();
                        // 如果是最后一项弹开后，列表自动下滑
                        int lastVisable = linearLayoutManager.findLastVisibleItemPosition();
                        // Item and panel heights are pixel sizes read from dimension resources.
                        // They are used only to work out how far to scroll.
                        int itemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.item_height);
                        int expansionMenuHeight = getActivity().getResources().getDimensionPixelSize(R.dimen
                                .item_expansion_height);
                        // 最后一项的展开
                        if (lastVisable == position) {
                            // When the expanded row is the last visible one, its child index is
                            // its distance from the first visible position, clamped to the last
                            // child. The scroll distance is how far that child already hangs below
                            // the list, plus the panel height. For example, a child bottom of
                            // 1900, a list height of 1800 and a panel of 300 give a scroll of 400,
                            // posted 100 ms later.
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
                            // When the expanded row sits just above the last visible one, offset
                            // is first how far the last child extends past the list bottom, then
                            // itemHeight minus that. For example, with itemHeight 200, an overflow
                            // of 50 and a panel of 300, offset becomes 150 and the list scrolls by
                            // 150.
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
            // 展开布局－编辑点击
            viewHolder.tvExpansionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit fetches or reuses the details, stores them in
                    // GLiveApplication.selectedItemEntity for the next screen, then opens
                    // EditItemActivity.
                    getLiveDetails(liveParams.getId(), new ReqComplete() {
                        @Override
                        public void complete(LiveDetails selectedItemEntity) {
                            GLiveApplication.selectedItemEntity = selectedItemEntity;
                            startActivity(new Intent(getActivity(), EditItemActivity.class));
                        }
                    });

                }
            });
            // 展开布局-分享点击
            viewHolder.tvExpansionshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing is skipped when the item has no attendee join URL. The host activity
                    // is cast to LiveListActivity, so this action depends on being hosted by one.
                    if (liveParams.getAttendeeJoinUrl() != null)
                        ((LiveListActivity) getActivity()).showShareLayout(liveParams
                                .getAttendeeJoinUrl(), liveParams.getSubject());
                }
            });
            // 点击直播进入
            viewHolder.lyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Joining reads the code, id and organizer token from the fetched details
                    // rather than from the list item.
                    getLiveDetails(liveParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(LiveDetails details) {
                            String domain = GLiveApplication.getDomain();
                            String number = details.getCode();
                            String liveId = details.getId();
                            // The login account and password come from stored preferences and are
                            // null when none were saved.
                            String loginAccount = GLiveSharePreferences.getIns().getString("login_account", null);
                            String loginPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);
                            String token = details.getOrganizerToken();
                            JoinParams params = new JoinParams();
                            params.setDomain(domain);
                            params.setNumber(number);
                            params.setLiveId(liveId);
                            params.setLoginAccount(loginAccount);
                            params.setLoginPwd(loginPwd);
                            // The organizer token is passed as the join password, and the join
                            // type is fixed at 1.
                            params.setPwd(token);
                            params.setName(GLiveApplication.getUserEntity().getUserName());
                            params.setJoinType(1);
                            params.setAppServiceType(GLiveApplication.getServiceType());
                            Intent intent = new Intent();
                            // The same JoinParams object is attached under both the VOD_JOIN_PARAM
                            // and JOINPARAMS keys.
                            intent.putExtra("VOD_JOIN_PARAM", params);
                            intent.setClass(getActivity(), PublishLiveActivity.class);
                            intent.putExtra("JOINPARAMS", (params));
                            startActivity(intent);
                            GenseeLog.i(TAG, "joinparams liveId = " + liveId);
                        }
                    });

                }
            });
        }
    }

    /**
     * If the cached details have the same id, complete is called at once from the cache.
     * Otherwise, and only when a user entity exists, it starts the loading indicator and requests
     * details by appUID and id. complete runs only if checkParams accepts the reply, so with no
     * user or a rejected reply the caller's action never happens.
     */
    private void getLiveDetails(String liveId, ReqComplete reqComplete) {
        if (liveDetails != null && liveDetails.getId().equals(liveId)) {
            reqComplete.complete(liveDetails);
        } else {
            UserEntity user = GLiveApplication.getUserEntity();
            if (user != null) {
                Map<String, String> params = new HashMap<>();
                params.put("appUID", user.getAppUID());
                params.put("id", liveId);
                ((BaseActivity) getActivity()).startLoading();
                ReqMultiple.getLiveDetails(params, new IHttpProxyResp() {
                    @Override
                    public void onResp(RespBase resp) {
                        if (checkParams(resp)) {
                            LiveDetails details = (LiveDetails) resp.getResultData();
                            liveDetails = details;
                            reqComplete.complete(details);
                        }
                    }
                });
            }
        }
    }


    /**
     * While live sessions are shown, any pending created item is discarded. Otherwise it is
     * inserted at index 0 and then cleared so it is added only once. All of this happens before
     * super.onResume runs.
     */
    @Override
    public void onResume() {
        if (isLiving) {
            GLiveApplication.createdlive = null;
        }
        if (GLiveApplication.createdlive != null && !isLiving) {
            itemList.add(0, GLiveApplication.createdlive);
            GLiveApplication.createdlive = null;
        }
        super.onResume();
    }

    /**
     * Callback that getLiveDetails invokes once details are available, either from the cache or
     * from a successful request.
     */
    interface ReqComplete {
        void complete(LiveDetails details);
    }

}
