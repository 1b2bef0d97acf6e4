package com.gensee.holder.join;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.entity.JoinParams;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.ReqWebcastInteract;
import com.gensee.entity.RespWebcastInteract;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.glive.ErrorActivity;
import com.gensee.glive.live.JumpToLive;
import com.gensee.net.RtComp;
import com.gensee.service.HttpProxy;
import com.gensee.service.IHttpProxyResp;
import com.gensee.service.RespBase;
import com.gensee.webcast.R;

import java.net.HttpURLConnection;

/**
 * Drives joining a room. It parses scanned codes, runs RtComp initialisation and routes each
 * access result to the OnJoinListerner.
 */
public class Join implements RtComp.Callback {
    private OnScanParseListener iScanParse;
    private OnJoinListerner onJoinListerner;
    private JoinParams joinParams;
    private LoginResEntity loginResEntity;
    public static final String TRAINING_TYPE = "training";
    public static final String WEBCAST_TYPE = "webcast";

    public interface OnScanParseListener {
        void scanParse(String appType, String domain, String number);
    }

    public interface OnJoinListerner {
        /**
         * Function: 输入观看口令<br/>
         * Description: <br/>
         * 输入口令界面主要参数：<br/>
         * 服务器域名：domain<br/>
         * 主题：subject<br/>
         * 直播平台类型：appServiceType（0：直播  1：培训）<br/>
         * 直播id：webcastId<br/>
         * number：直播间号<br/>
         * watchword：观看口令<br/>
         *
         * @param subject        主题
         * @param number         直播间号
         * @param appServiceType 直播平台类型
         * @param domain         域名
         * @param webcastId      直播ID
         */
        void needWatchWord(String subject, String number, int appServiceType, String domain,
                           String webcastId);

        /**
         * Function: 输入昵称<br/>
         * Description: <br/>
         * 输入昵称界面主要参数：<br/>
         * 服务器域名：domain<br/>
         * 主题：subject<br/>
         * 直播平台类型：appServiceType（0：直播  1：培训）<br/>
         * 直播id：webcastId<br/>
         * number：直播间号<br/>
         * watchword：观看口令<br/>
         *
         * @param subject        主题
         * @param number         直播间号
         * @param appServiceType 直播平台类型
         * @param domain         域名
         * @param webcastId      直播ID
         */
        void needNickName(String subject, String number, int appServiceType, String domain,
                          String webcastId);

        /**
         * 调用给的join参数进行join login 回调
         *
         * @param lunachCode joinCode
         * @param entity     the site's login answer the launch text was made from
         */
        void join(final String lunachCode, LoginResEntity entity);

        /**
         * 调用给的join参数进行join 失败
         *
         * @param errCode err
         */
        void onError(int errCode);

        /**
         * 需要登入验证调起登入验证界面
         *
         * @param needWatchWord the room asks for a watchword as well
         */
        void needLogin(String subject, String number, int appServiceType, String domain,
                       String webcastId, boolean needWatchWord);

        boolean getLiveEnterFlag();

    }

    /**
     * Function: 扫码结果传入<br/>
     * Description: <br/>
     *
     * @param listerner 结果回调
     */
    public void setOnScanParseListener(OnScanParseListener listerner) {
        this.iScanParse = listerner;
    }

    /**
     * Function: 设置join结果回调<br/>
     * Description: <br/>
     *
     * @param onJoinListerner join结果回调
     */

    public void setOnJoinListener(OnJoinListerner onJoinListerner) {
        this.onJoinListerner = onJoinListerner;
    }

    /**
     * Function: 扫码结果解析<br/>
     * Description: <br/>
     *
     * @param reslut 扫码结果
     */
    public void parseScanMessage(String reslut) {
        parseScanMessage(reslut, true);
    }

    /**
     * @param reslut scanned or pasted text
     * @param bJoin  true when the result leads to a join, false for a preview only; the site's
     *               number lookup is told which one it serves
     */
    public void parseScanMessage(String reslut, boolean bJoin) {
        String start = "http://";
        String webcast = "/webcast/";
        String traning = "/training/";
        // Only text containing "/webcast/" or "/training/" is parsed. Anything else is reported as
        // webcast with an empty domain and an empty number.
        if (reslut.contains(webcast) ||
                reslut.contains(traning)) {
            int length = reslut.length();
            String code1 = reslut.substring((reslut.startsWith("https://") ? "https://" : start).length(), length);// 去除头部http字段
            int end = code1.indexOf("/");
            final String domain = code1.substring(0, end);// 域名
            if (reslut.contains(webcast)) {
                int indexDot = reslut.lastIndexOf("/");
                // DOMAIN/webcast/site/entry/join-CONFID，扫码获取域名与confid
                String result2 = reslut.substring(indexDot + 1, length);
                int result2Index = result2.indexOf("-");
                String confId = result2.substring(result2Index + 1, result2.length());// confid
                ReqWebcastInteract req = new ReqWebcastInteract();
                req.setConfigId(confId);
                req.setDomain(domain);

                req.setType(bJoin ? "1" : "0");
                HttpProxy.reqWebcastInteract(req, new IHttpProxyResp() {

                    @Override
                    public void onResp(RespBase respBase) {
                        RespWebcastInteract resp = (RespWebcastInteract) respBase;
                        // number stays "" unless the reply is HTTP 200 with a successful result.
                        // The listener is called with the domain either way.
                        String number = "";
                        if (resp.getHttpResultCode() == HttpURLConnection.HTTP_OK
                                && resp.isValueResultSuccess()) {
                            number = resp.getCode();
                        }

                        if (iScanParse != null) {
                            iScanParse.scanParse(WEBCAST_TYPE, domain, number);
                        }
                    }

                });

            } else if (reslut.contains(traning)) {
                // A training code needs no server lookup: its last path segment is the number. For
                // example, ".../training/site/s/456" gives "456".
                int number = reslut.lastIndexOf("/");
                String result2 = reslut.substring(number + 1, length);
                if (iScanParse != null) {
                    iScanParse.scanParse(TRAINING_TYPE, domain, result2);
                }
            }
        } else {
            if (iScanParse != null) {
                iScanParse.scanParse(WEBCAST_TYPE, "", "");
            }
        }
    }

    public void initWithGensee(final JoinParams joinParams, Activity activity) {
        this.joinParams = joinParams;
        RtComp action = new RtComp(activity, Join.this) {
            // 判定是否登入或者输入口令
            @Override
            protected void onLoginEnd(LoginResEntity resEntity) {
                loginResEntity = resEntity;
                super.onLoginEnd(resEntity);
            }

            @Override
            protected boolean onAccessResult(AccessResEntity res) {
                boolean isNeed = false;
                // Only a null result falls back to the default RtComp handling.
                if (res == null) {
                    isNeed = super.onAccessResult(res);
                } else {
                    // The order matters here. A login requirement wins over a watchword, and a
                    // watchword wins over the nickname screen. Every non-null result returns true,
                    // even when no listener is set.
                    String subject = res.getSubject();
                    // The subject is saved before branching, so the login, watchword and
                    // nickname screens can all read it back.
                    GLiveSharePreferences.getIns().putSubject(subject);
                    if ("1".equals(res.getLoginTag())) {
                        // 调至登入
                        if (onJoinListerner != null) {
                            onJoinListerner.needLogin(subject, Join.this.joinParams.getNumber(),
                                    Join.this.joinParams.getAppServiceType(), Join.this.joinParams.getDomain(),
                                    res.getWebcastId(), "1".equals(res.getWatchword()));
                        }
                        return true;
                    }
                    // 等于1 需要口令
                    if ("1".equals(res.getWatchword())) {
                        if (onJoinListerner != null) {
                            onJoinListerner.needWatchWord(subject, Join.this.joinParams.getNumber(),
                                    Join.this.joinParams.getAppServiceType(), Join.this.joinParams.getDomain(),
                                    res.getWebcastId());
                        }
                        return true;
                    }

                    if (onJoinListerner != null) {
                        onJoinListerner.needNickName(subject, Join.this.joinParams.getNumber()
                                , Join.this.joinParams.getAppServiceType(), Join.this.joinParams.getDomain(),
                                res.getWebcastId());
                    }
                    isNeed = true;
                }
                return isNeed;
            }
        };
        // Overridden by the later setbAttendeeOnly call, which lets only a publishing join use a
        // host password.
        action.setbAttendeeOnly(false);

        // 一些初始化参数
        InitParam p = new InitParam();
        p.setDomain(joinParams.getDomain());// 域名

        // joinType 0 joins by room number. Any other value joins by live id.
        if (joinParams.getJoinType() == 0) {
            p.setNumber(joinParams.getNumber());// 直播间号
        } else {
            p.setLiveId(joinParams.getLiveId());
        }

        p.setNickName(joinParams.getName());// 昵称
        p.setJoinPwd(joinParams.getPwd());// 口令
        p.setLoginAccount(joinParams.getLoginAccount());
        p.setLoginPwd(joinParams.getLoginPwd());

        // appServiceType 0 selects ST_CASTLINE. Any other value selects ST_TRAINING.
        p.setServiceType(joinParams.getAppServiceType() == 0 ? ServiceType.ST_CASTLINE : ServiceType.ST_TRAINING);
        action.setbAttendeeOnly(joinParams.getPubMode() == 0);

        // 初始化
        action.initWithGensee(p);
    }

    @Override
    public void onInited(String lunchCode) {
        if (onJoinListerner != null) {
            onJoinListerner.join(lunchCode, loginResEntity);
        }
    }

    @Override
    public void onErr(int errCode) {
        if (onJoinListerner != null) {
            onJoinListerner.onError(errCode);
        }

    }

    public void login(Activity activity, String lunachCode) {
        login(activity, lunachCode, null);
    }

    /**
     * 登入
     *
     * @param activity 当前的activity
     * @param lunachCode
     * @param entity the site's login answer, handed to the live screen
     */
    public void login(Activity activity, String lunachCode, LoginResEntity entity) {
        String pcJoinAddr = "";
        // 跳转
        if (joinParams.getAppServiceType() == 0) {
            String confFlag = "ConfID=";
            String confRes = lunachCode.substring(lunachCode.indexOf(confFlag)
                    + confFlag.length());
            char enterT = '\n';
            String conId = confRes.substring(0, confRes.indexOf(enterT));
            String address = String.format("http://%s/webcast/site/entry/join-%s",
                    joinParams.getDomain(), conId);
            pcJoinAddr = address;
        } else if (joinParams.getAppServiceType() == 1) {
            String address = String.format("http://%s/training/site/s/%s",
                    joinParams.getDomain(), joinParams.getNumber());
            pcJoinAddr = address;
        }

        // Service types other than 0 and 1 leave the address empty, so any previously saved share
        // address is kept.
        if (!"".equals(pcJoinAddr)) {
            GLiveSharePreferences.getIns().putShareAddr(pcJoinAddr);
        }

        ((GLiveApplication) activity.getApplicationContext()).setServiceType(joinParams
                .getAppServiceType());
        // the room reads the service type from the engine prefs (RTLive.isTraining)
        RTSharedPref.getIns().putInt("client.training.type", joinParams.getAppServiceType());

        // Kept so the watchword screen can offer these inputs again for the same live.
        GLiveSharePreferences.getIns().putJoinParams(joinParams);

        // 进入直播: the pub mode picks the live screen, which replaces the current one.
        JumpToLive.jumpToLive(activity, "APP_DESKTOP_START", joinParams.getPubMode(), lunachCode,
                entity, joinParams);

    }

    /**
     * Function: 提示 <br/>
     * Description: <br/>
     *
     * @param errCode
     */
    public void showErrMsg(Activity activity, int errCode) {

        // These two codes open ErrorActivity and close the current screen. Every other code shows
        // a dialog, which requires activity to be a BaseActivity.
        if (errCode == 5
                || errCode == -108) {
            activity.startActivity(new Intent(activity, ErrorActivity.class));
            activity.finish();
        } else {
            ((BaseActivity) activity).showCancelErrMsg(((GLiveApplication) activity.getApplicationContext())
                            .getErrStr(errCode),
                    activity.getResources().getString(R.string.i_known));
        }
    }

    /**
     * Function: 提示 <br/>
     * Description: <br/>
     *
     * @param errCode
     */
    public void showErrMsg(Activity activity, int errCode, DialogInterface.OnClickListener listener) {

        if (errCode == 5
                || errCode == -108) {
            activity.startActivity(new Intent(activity, ErrorActivity.class));
            activity.finish();
        } else {
            ((BaseActivity) activity).showErrMsg("",
                    ((GLiveApplication) activity.getApplicationContext()).getErrStr(errCode),
                    activity.getResources().getString(R.string.i_known), listener);
        }

    }
}
