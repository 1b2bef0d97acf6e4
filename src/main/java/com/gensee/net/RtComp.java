/*
 * Turns a login result into INI-style text and passes it to a Callback. The inherited onLoginEnd
 * and onErr overrides are where results arrive; a login result goes through the static
 * converToIni, and the text or an error code goes to the current mCallback. The callback can be
 * replaced at any time, and while it is null, results and errors are dropped.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.MainIdc;
import com.gensee.entity.PingEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import java.util.List;

public class RtComp extends AbsRoomSite {

    /**
     * Read on each delivery, so a later setCallback changes where results and errors go.
     */
    private Callback mCallback = null;

    public RtComp(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onErr(int iErrCode) {
        // With no callback the error is silently discarded.
        if (null != mCallback) {
            mCallback.onErr(iErrCode);
        }
    }

    @Override
    protected void onLoginEnd(LoginResEntity resEntity) {
        GenseeLog.d("AbsHttpAction", "onLoginEnd");
        // The INI text is only built when there is a callback to receive it.
        if (null != mCallback) {
            String szInit = converToIni(resEntity);
            // Empty text is reported as error code -106; otherwise it goes to onInited.
            if ("".equals(szInit)) {
                mCallback.onErr(-106);
            } else {
                mCallback.onInited(szInit);
            }
        }
    }

    /**
     * resEntity and its MainIdc are dereferenced without checks, so both must be non-null.
     * ALBAddress2 and ConfID fall back to "" when StringUtil.isEmpty reports them empty. Fields
     * joined with + print "null" for a null value, while UserInfo uses "" instead.
     */
    public static String converToIni(LoginResEntity resEntity) {
        StringBuilder  builder = new StringBuilder();
        String strAlbBak  = resEntity.getAlbBakServer();
        String wenConfId = resEntity.getWebcastId();
        MainIdc mainIdc = resEntity.getMainIdc();
        String user = resEntity.getUserData();
        if (user == null)
            user = "";
        builder.append("ALBAddress=").append(resEntity.getAlbServer()).append('\n')
                .append("ALBAddress2=").append(
                strAlbBak = StringUtil.isEmpty(strAlbBak) ? "" : strAlbBak)
                .append('\n').append("IPBelong=" + resEntity.getIpowner()).append('\n')
                .append("ConfID=").append(
                wenConfId = StringUtil.isEmpty(wenConfId) ? "" : wenConfId)
                .append('\n').append("ServiceType=" + resEntity.getServicetype())
                .append('\n').append("GlobalUserID=" + resEntity.getUserId()).append('\n')
                .append("OwnerSiteID=" + resEntity.getSiteId()).append('\n').append( "UserName=" + resEntity.getNickName())
                .append('\n').append( "UserRole=" + resEntity.getRole()).append('\n')
                .append("UserPri=0").append('\n').append(
                "webApiUrl=" + resEntity.getWebUrl() + "\n")
                .append("needPing=" + (isTrue(resEntity.getIsNeedVisitALB()) ? 1 : 0))
                .append('\n').append("idcId=" + mainIdc.getId()).append('\n')
                .append("IDCId_Top=" + mainIdc.getCode()).append('\n')
                .append("UserInfo=" + user).append('\n')
                .append("eventUrl=" + resEntity.getWebUrl()).append('\n')
                .append("InvisibleUser=").append('\n').append("IsBranding=")
                .append('\n');
        String strDiagnoseUrl = mainIdc.getDiagnoseUploadUrl();
        if(null != strDiagnoseUrl) {
            builder.append("DiagnoseUploadUrl=").append(strDiagnoseUrl).append('\n');
        }
        String szServiceType = resEntity.getServicetype();
        String strClasstype = null;
        // Only the exact string "0" gives CastLine; any other value, including null, gives
        // TrainLine.
        if("0".equals(szServiceType)) {
            strClasstype = "CastLine";
        } else {
            strClasstype = "TrainLine";
        }
        if(null != strClasstype) {
            builder.append("ClassType=").append(strClasstype).append('\n');
        }
        // The [IDC] header is written even when there is no ping list.
        builder.append("[IDC]");
        builder.append('\n');
        List<PingEntity> tmpPingList = resEntity.getPingArray();
        if (tmpPingList != null) {
            String szChoosepriornet = resEntity.getChoosePriorNetwork();
            int pingSize = tmpPingList.size();
            // This is an exact, case-sensitive match, unlike isTrue: "True" gives 0 here.
            builder.append("pingRequired=" + ("true".equals(mainIdc.getPingRequired()) ? "1" : "0"));
            builder.append('\n');
            // The count includes null entries, which the loop skips without renumbering. A list of
            // three with a null second entry writes url1 and url3 under count=3.
            builder.append("count=" + pingSize);
            builder.append('\n');
            builder.append("pingThreshold=" + mainIdc.getPingThreshold());
            builder.append('\n');
            for (int i = 0; i < pingSize; i++) {
                PingEntity entity = tmpPingList.get(i);
                if(entity == null) {
                    continue;
                }
                String pingUrl = entity.getPingUrl();
                String code = entity.getCode();
                Object supported = entity.getSupported();
                String discription = entity.getDescription();
                // Keys are 1-based. The URL is blanked when choosePriorNetwork is true, type
                // defaults to 3 when supported is null, and a null description is written as
                // "null".
                builder.append("url").append(i + 1).append("=")
                        .append(pingUrl == null || isTrue(szChoosepriornet) ? "": pingUrl)
                        .append("\n").append("id").append(i + 1).append("=")
                        .append(code == null ? "" : code).append("\n")
                        .append("type").append(i + 1).append("=")
                        .append(supported == null ? 3 : supported)
                        .append("\n").append("name").append(i + 1).append("=")
                        .append(discription).append("\n");
            }

        }
        return builder.toString();
    }

    /**
     * Case-insensitive: "TRUE" gives true, while "yes", "1" or an empty value give false.
     */
    private static boolean isTrue(String b) {
        boolean isTrue = false;
        if (!StringUtil.isEmpty(b)) {
            isTrue = Boolean.valueOf(b.toLowerCase());
        }
        return isTrue;
    }

    /**
     * onInited receives the text built by converToIni.
     */
    public interface Callback extends AbsRtAction.ErrCode {
        void onInited(String iniConent);

        void onErr(int errCode);

    }
}
