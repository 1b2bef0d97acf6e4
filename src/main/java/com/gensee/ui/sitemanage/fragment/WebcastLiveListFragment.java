/*
 * Fetches one page of live sessions, filtered by the inherited isLiving flag, and binds each Live
 * into a row with a start time, subject, colored background and an expandable panel. The response
 * handler records totalpage and hands the list back through sendMessage with code 201, or sends
 * code 200 with no data when checkParams rejects the response. Edit and row taps first fetch the
 * session details via getLiveDetails. Edit then stores them on SiteLoginManager for
 * EditItemActivity, and a row tap builds a JoinParams and starts PublishLiveActivity. onResume
 * moves a newly created live held by SiteLoginManager to the top of the list, but only in the
 * non-living view.
 */
package com.gensee.ui.sitemanage.fragment;

import android.content.Intent;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.activity.EditItemActivity;
import com.gensee.ui.sitemanage.activity.LiveListActivity;
import com.gensee.ui.sitemanage.activity.PublishLiveActivity;
import com.gensee.ui.sitemanage.entity.Live;
import com.gensee.ui.sitemanage.entity.LiveDetails;
import com.gensee.ui.sitemanage.entity.LiveListEntity;
import com.gensee.ui.sitemanage.entity.UserEntity;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

public class WebcastLiveListFragment extends AbstractLiveListFragment {

    /**
     * Last details object received by getLiveDetails, overwritten on each successful details
     * response.
     */
    LiveDetails liveDetails;

    @Override
    protected void getRemoteData() {
        GenseeLog.d("queryListByPaging");
        Map<String, String> parmMap = new HashMap<>();

        // isLiving and currentPage are inherited state set before this call, so the request
        // reflects the filter and page chosen by the caller; the result arrives later in onResp.
        ReqMultiple.reqLiveList(isLiving, currentPage, new IHttpProxyResp() {
            @Override
            public void onResp(RespBase resp) {

                GenseeLog.d("queryListByPaging OnResp = " + resp);
                // totalpage is updated before the list is sent with code 201.
                if (!checkParams(resp)) {
                    sendMessage(200, null);
                } else {
                    LiveListEntity liveListEntity = ((LiveListEntity) resp.getResultData());
                    totalpage = liveListEntity.getTotalPages();
                    sendMessage(201, liveListEntity.getList());
                }
            }
        });
    }

    /**
     * Entry point for refreshes and filter switches. A pull refresh sets the inherited
     * bPullRefresh flag and resets to page 1, while a plain call keeps the current page. Example:
     * getRemoteData(true, false) requests page 1 of the non-living list, and getRemoteData(false,
     * true) requests the current page of living sessions.
     */
    public void getRemoteData(boolean bPullRefresh, boolean isliving) {
        if (bPullRefresh) {
            this.bPullRefresh = true;
            currentPage = 1;
        }
        this.isLiving = isliving;
        setMark(null); // 不管是哪个作用 都将 setMark 设置为null 来确保不会出现展开的item状态
        getRemoteData();
    }

    /**
     * Binds a row only when item is a Live; any other item type leaves the holder untouched.
     * Listeners are set anew on every bind, so each closure captures this row's Live and position.
     */
    @Override
    protected void initItem(final int position, Object item, final BaseItemListFragment.ItemAdapter.ItemViewHolder viewHolder) {
        if (item instanceof Live) {
            final Live liveParams = (Live) item;

            // getRandom picks the background through setItemIvBg.
            setItemIvBg(viewHolder.ivLiveBg, liveParams.getRandom());
            // The living badge shows only for status 2 (LIVE_STATUS_LIVING); ended and ready
            // sessions hide it with GONE.
            int status = liveParams.getStatus();
            if (status == LIVE_STATUS_LIVING) {// 直播中
                viewHolder.btnLiving.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnLiving.setVisibility(View.GONE);
            }
            // The start time is a numeric string. A null value, or a parse or format failure,
            // clears the time view instead of throwing, so a recycled row never keeps another
            // row's time.
            if (liveParams.getStartTime() != null) {
                try {
                    String startTime = GenseeUtils.timeStamp2Date(Long.parseLong(liveParams.getStartTime()), null, null);
                    viewHolder.tv_time.setText(startTime);
                } catch (Exception e) {
                    viewHolder.tv_time.setText("");
                }

            } else {
                viewHolder.tv_time.setText("");
            }

            viewHolder.tvLiveSubject.setText(liveParams.getSubject());

            // Empty listener, so taps on the expanded panel are handled here and do nothing.
            viewHolder.rlExpansion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // Toggles the expansion panel. Collapsing clears the mark. Expanding records this
            // live's id with setMark, refreshes the adapter and then scrolls so that the panel can
            // be seen.
            viewHolder.rlShowExpansionContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (viewHolder.rlExpansion.getVisibility() == View.VISIBLE) {
                        viewHolder.ibShowExpansion
                                .setBackgroundResource(R.drawable.ic_item_dowm);
                        viewHolder.rlExpansion
                                .setVisibility(View.GONE);
                        setMark(null); // 默认的无id
                    } else {
                        viewHolder.ibShowExpansion
                                .setBackgroundResource(R.drawable.ic_item_up);
                        viewHolder.rlExpansion
                                .setVisibility(View.VISIBLE);
                        setMark(liveParams.getId()); // id值传 live的id
                        itemAdapter.notifyDataSetChanged();
                        // 如果最后一个元素展开,同时最后一个元素的高度小于额外的
                        int lastItemPos = linearLayoutManager.findLastVisibleItemPosition();
                        int defaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.gl_item_height);
                        final int expansionHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.gl_item_expansion_height);
                        if (lastItemPos == position) {// 最后一个元素展开 ,需要滚动,让最后一个元素的展开区域能够显示
                            // childIndex turns the adapter position into a RecyclerView child
                            // index by subtracting the first visible position, clamped to the last
                            // attached child. distance is how far that child's bottom lies past
                            // the list bottom, plus the panel height. Example: a bottom at 1000 in
                            // a 980-pixel list with a 200-pixel panel gives 220. The scroll is
                            // posted with a 100 ms delay so that the refresh from
                            // notifyDataSetChanged can lay out first.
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
                            // lastShowHeight is how much of the following row is visible:
                            // defaultHeight minus the part hidden below the list. When that is
                            // less than the panel height, the list scrolls by the shortfall.
                            // Example: 150-pixel rows with 50 hidden leave 100 visible, so a
                            // 200-pixel panel scrolls by 100.
                            int lastShowHeight = defaultHeight - (lastChild.getBottom() - recyclerView.getHeight());
                            if (lastShowHeight < expansionHeight) {
                                recyclerView.smoothScrollBy(0, expansionHeight - lastShowHeight);
                            }

                        }

                    }

                }
            });

            // Edit fetches the full details first. The result is handed over through
            // SiteLoginManager.selectedItemEntity, which is set before EditItemActivity starts.
            viewHolder.tvExpansionEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getLiveDetails(liveParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(LiveDetails selectedItemEntity) {

                            SiteLoginManager.getInstance().selectedItemEntity = selectedItemEntity;

                            Intent it = new Intent(getActivity(),
                                    EditItemActivity.class);

                            startActivity(it);
                        }
                    });

                }
            });

            viewHolder.tvExpansionshare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Sharing runs only when the live has an attendee join URL; otherwise the tap
                    // does nothing. The host activity is cast to LiveListActivity, so any other
                    // host would throw ClassCastException.
                    if (liveParams.getAttendeeJoinUrl() != null) {
                        ((LiveListActivity) getActivity()).showShareLayout(liveParams.getAttendeeJoinUrl(), liveParams.getSubject());
                    }
                }
            });
            // A row tap fetches the details and then starts PublishLiveActivity. The JoinParams it
            // passes is built from the session code, the id, the organizer token as password, the
            // saved login account and password, the current user name and service type, and join
            // type 1.
            viewHolder.lyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    getLiveDetails(liveParams.getId(), new ReqComplete() {

                        @Override
                        public void complete(LiveDetails liveDetails) {


                            String domain = SiteLoginManager.getInstance().getDomain();

                            String id = liveDetails.getId();
                            String account = GLiveSharePreferences.getIns().getString("login_account", null);
                            String loginPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);
                            String summitPws = liveDetails.getOrganizerToken();

                            JoinParams joinparams = new JoinParams();
                            joinparams.setDomain(domain);
                            joinparams.setNumber(liveDetails.getCode());
                            joinparams.setLiveId(id);
                            joinparams.setLoginAccount(account);
                            joinparams.setLoginPwd(loginPwd);
                            joinparams.setPwd(summitPws);
                            joinparams.setName(SiteLoginManager.getInstance().getUserEntity().getUserName());
                            joinparams.setJoinType(1);
                            joinparams.setAppServiceType(SiteLoginManager.getInstance().getServiceType());

                            Intent vodIntent = new Intent();
                            // The same JoinParams is attached under two extra keys, VOD_JOIN_PARAM
                            // and JOINPARAMS.
                            vodIntent.putExtra("VOD_JOIN_PARAM", joinparams);
                            vodIntent.setClass(getActivity(), PublishLiveActivity.class);
                            vodIntent.putExtra("JOINPARAMS", joinparams);
                            startActivity(vodIntent);
                            GenseeLog.i(TAG, "joinparams = " + joinparams);

                        }
                    });


                }
            });
        }
    }

    /**
     * Maps the random value to one of four live backgrounds: 0, 1 and 2 each pick their own color,
     * and any other value, negatives included, falls through to yellow.
     */
    protected void setItemIvBg(View ivLiveBg, int wChat) {

        if (wChat == 0) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_live_blue);
        } else if (wChat == 1) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_live_violet);
        } else if (wChat == 2) {
            ivLiveBg.setBackgroundResource(R.drawable.ic_live_green);
        } else {
            ivLiveBg.setBackgroundResource(R.drawable.ic_live_yellow);
        }
    }

    /**
     * Status codes for Live.getStatus; initItem compares only against LIVE_STATUS_LIVING.
     */
    public static final int LIVE_STATUS_END = 0;
    public static final int LIVE_STATUS_READY = 1;
    public static final int LIVE_STATUS_LIVING = 2;

    /**
     * Requests the details of one live using the user's appUID and the live id, starting the
     * host's loading indicator first. Nothing is sent when no user entity is present. reqComplete
     * runs only when checkParams accepts the response, so a rejected response never reaches the
     * callback. The host must be a BaseActivity for the cast to succeed.
     */
    private void getLiveDetails(final String liveId, final ReqComplete reqComplete) {
        UserEntity userEntity = SiteLoginManager.getInstance().getUserEntity();
        if (userEntity != null) {
            Map<String, String> parmMap = new HashMap<>();
            parmMap.put("appUID", userEntity.getAppUID());
            parmMap.put("id", liveId);

            ((BaseActivity) getActivity()).startLoading();


            ReqMultiple.getLiveDetails(parmMap, new IHttpProxyResp() {

                @Override
                public void onResp(RespBase resp) {

                    if (checkParams(resp)) {
                        LiveDetails resultData = (LiveDetails) resp.getResultData();
                        liveDetails = resultData;
                        reqComplete.complete(resultData);
                    }

                }


            });
        }
    }

    /**
     * Callback for getLiveDetails, invoked with the parsed details on success.
     */
    interface ReqComplete {
        void complete(LiveDetails liveDetails);
    }

    /**
     * On the living tab, any pending created live is cleared. On the other tab it is inserted at
     * position 0 of itemList and then cleared, so it is added only once. Both steps run before
     * super.onResume.
     */
    @Override
    public void onResume() {

        if (isLiving) {
            SiteLoginManager.getInstance().createdlive = null;
        }
        if (SiteLoginManager.getInstance().createdlive != null) {
            if (!isLiving) {
                itemList.add(0, SiteLoginManager.getInstance().createdlive);
                SiteLoginManager.getInstance().createdlive = null;
            }
        }
        super.onResume();
    }
}
