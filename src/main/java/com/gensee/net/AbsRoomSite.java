package com.gensee.net;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins a room through the site at InitParam.domain, in two steps:
 * <br>access: POST http://domain/{webcast|training}/api/access (number) tells whether the room asks
 * for a login or a watchword (AccessResEntity); skipped when the live id is already known;
 * <br>login: POST http://domain/{webcast|training}/api/login (liveId, nickName, joinPwd,
 * loginAccount, loginPwd, attendeeOnly) gives the LoginResEntity.
 * <br>Both run on a worker thread, and so do the callbacks.
 */
public abstract class AbsRoomSite extends AbsRtAction {
    private boolean bAttendeeOnly = true;

    public AbsRoomSite(Context context) {
        super(context);
    }

    /**
     * true: the joiner is always an attendee, so the password is only the room's watchword;
     * false: the password may also be the host key, which joins as host.
     */
    public void setbAttendeeOnly(boolean bAttendeeOnly) {
        this.bAttendeeOnly = bAttendeeOnly;
    }

    /**
     * The access answer of a join by number. Returning true stops here (the caller asks the user
     * first and joins again by live id); false logs in at once with the parameters given.
     */
    protected boolean onAccessResult(AccessResEntity res) {
        return false;
    }

    protected abstract void onLoginEnd(LoginResEntity resEntity);

    public void initWithGensee(final InitParam param) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                join(param);
            }
        });
    }

    private void join(InitParam param) {
        String liveId = param.getLiveId();
        if (StringUtil.isEmpty(param.getDomain())
                || (StringUtil.isEmpty(liveId) && StringUtil.isEmpty(param.getNumber()))) {
            onErr(ErrCode.ERR_PARAM);
            return;
        }
        boolean bTraining = param.getServiceType() == ServiceType.TRAINING;
        String api = "http://" + param.getDomain() + (bTraining ? "/training" : "/webcast") + "/api/";
        Gson gson = new Gson();
        if (StringUtil.isEmpty(liveId)) {
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("number", param.getNumber());
            JsonObject json = doSiteRequest(api + "access", form);
            if (json == null) {
                return;
            }
            AccessResEntity res = gson.fromJson(json, AccessResEntity.class);
            GenseeLog.d(TAG, "access " + param.getNumber() + " webcastId " + res.getWebcastId());
            if (onAccessResult(res)) {
                return;
            }
            liveId = res.getWebcastId();
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("liveId", liveId);
        form.put("nickName", param.getNickName());
        form.put("joinPwd", param.getJoinPwd());
        form.put("loginAccount", param.getLoginAccount());
        form.put("loginPwd", param.getLoginPwd());
        form.put("attendeeOnly", String.valueOf(bAttendeeOnly));
        JsonObject json = doSiteRequest(api + "login", form);
        if (json != null) {
            onLoginEnd(gson.fromJson(json, LoginResEntity.class));
        }
    }
}
