/*
 * Wraps each site-management API action: it builds form parameters, sends them with
 * HttpProxy.reqData, and in the callback feeds the HttpResult to an anonymous RespBase. That
 * RespBase's parseResultData maps the JSON body onto the action's entity class, and then the
 * caller's IHttpProxyResp receives it. Most URLs come from getURL, built from the domain
 * SiteLoginManager holds at call time; reqLogin takes the domain as an argument, and
 * reqWebcastInteract posts to the caller's URL unchanged. Methods that add appUID themselves read
 * it from SiteLoginManager's user entity, which must already be set, as a successful
 * backgroudLogin does. The caller's callback runs on HttpProxy's worker thread, whatever the
 * status.
 */
package com.gensee.ui.sitemanage.service;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.entity.Live;
import com.gensee.ui.sitemanage.entity.LiveDetails;
import com.gensee.ui.sitemanage.entity.LiveListEntity;
import com.gensee.ui.sitemanage.entity.RespWebcastInteract;
import com.gensee.ui.sitemanage.entity.UserEntity;
import com.gensee.ui.sitemanage.entity.VodDetails;
import com.gensee.ui.sitemanage.entity.VodListEntity;
import com.gensee.utils.GenseeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.gensee.service.HttpResult;

public class ReqMultiple {
    private static final String TAG = "ReqMultiple";
    /**
     * Holds the last base URL built by getURL and is cleared by releaseHead. It is overwritten on
     * every getURL call, so no URL depends on its earlier value.
     */
    private static String URL_HEAD;
    /**
     * Sent by backgroudLogin as roleCode and timeout. Both are strings because every form value is
     * a string.
     */
    public static final String DEFUALT_ROLE_CODE = "organizer";
    public static final String DEFUALT_TIMEOUT_MINUTE = "5";
    public static final String URL_LOGIN = "login";
    public static final String URL_LOGINOUT = "user/loginOut";
    public static final String URL_LVIE_LIST = "live/getMyLives";
    public static final String URL_LIVE_DETAILS = "live/getLiveInfo";
    public static final String URL_VOD_DETAILS = "vod/getVodInfo";
    public static final String URL_VOD_LIST = "vod/getMyVods";
    public static final String URL_MODIFY_USER = "user/modifyUserInfo";
    public static final String URL_MODIFY_PWD = "user/modifyPwd";
    public static final String URL_MODIFY_LIVE = "live/modifyEnhancedLive";
    public static final String URL_CREATE_LIVE = "live/createEnhancedLive";
    public static final String URL_MODIFY_VOD = "vod/modifyVod";
    /**
     * Form keys used by several requests. appUID values come from the logged-in user entity, and
     * deviceUID values from SiteLoginManager's device ID.
     */
    public static final String KEY_DEVICE_UID = "deviceUID";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_APP_UID = "appUID";
    
    private static String getURL(String action){
        URL_HEAD = "http://" + SiteLoginManager.getInstance().getDomain() + "/appapi/";
        return URL_HEAD+action;
    }

    /**
     * Only clears the cached field; the next getURL call rebuilds it from the current domain.
     */
    public static void releaseHead(){
        URL_HEAD = null;
    }
    
    /**
     * 创建直播
     * 
     * @param paramsMap
     * @param resp
     */
    public static void reqCreateLive(HashMap<String, String> paramsMap, final IHttpProxyResp resp) {
        // The caller's map is posted as given, with no appUID added here; a 200 reply is parsed
        // into a Live.
        String url = getURL(URL_CREATE_LIVE);
        GenseeLog.i(TAG, "start reqVodList url:" + url);
        HttpProxy.reqData(url, paramsMap, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                // Each request builds its own RespBase subclass so that the body is parsed into
                // the action's entity. parseData stores the result in respEntity, which the caller
                // reads back through getResultData.
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        // Every class passed to parseData must extend BaseEntity. parseData casts
                        // the Gson result to BaseEntity and treats a failed cast like bad JSON,
                        // leaving null.
                        parseData(resultValue, Live.class);
                    }
                };

                // Records the result code and calls parseResultData only when the code is 200. For
                // timeouts or other failures, the caller gets a RespBase with a negative code and
                // null result data.
                resoBase.onResp(httpResult);

                // A null resp still lets the request run; only the notification is skipped.
                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 回放详情
     * 
     * @param vodId
     * @param resp
     */
    public static void reqVodDetails(String vodId, final IHttpProxyResp resp) {
        String url = getURL(URL_VOD_DETAILS);
        GenseeLog.i(TAG, "start reqVodList url:" + url);
        Map<String, String> params = new HashMap<String, String>();
        // getUserEntity() is dereferenced on the calling thread at call time. Calling this before
        // a user entity is set therefore throws before any request starts.
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        params.put("id", vodId);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodDetails.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 直播详情
     * 
     * @param liveId
     * @param resp
     */
    public static void reqLiveDetails(String liveId, final IHttpProxyResp resp) {
        // Same endpoint as getLiveDetails, except that the appUID and id parameters are built here
        // instead of being supplied by the caller.
        String url = getURL(URL_LIVE_DETAILS);
        GenseeLog.i(TAG, "start reqVodList url:" + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        params.put("id", liveId);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, LiveDetails.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 回放列表
     * 
     * @param pageNo
     * @param resp
     */
    public static void reqVodList(int pageNo, final IHttpProxyResp resp) {
        String url = getURL(URL_VOD_LIST);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        // Page size is fixed at 20 and the page number is sent as text. pageNo 3 posts pageSize=20
        // and pageNo=3 plus appUID, in the map's iteration order.
        params.put("pageSize", "20");
        params.put("pageNo", pageNo + "");
        GenseeLog.i(TAG, "start reqVodList url:" + url + ",param:" + params);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodListEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 直播列表
     * 
     * @param live 是否为直播请求
     * @param pageNo 页号
     * @param resp
     */
    public static void reqLiveList(boolean live, int pageNo, final IHttpProxyResp resp) {
        String url = getURL(URL_LVIE_LIST);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        params.put("pageSize", "20");
        params.put("pageNo", pageNo + "");
        // The flag is sent as the text true or false, produced by string concatenation.
        params.put("live", live + "");
        GenseeLog.i(TAG, "start reqLiveList url:" + url + ",param:" + params);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        // The same LiveListEntity class is used whether live is true or false.
                        parseData(resultValue, LiveListEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 登录
     * 
     * @param domain 用户的站点
     * @param params NOT NULL
     * @param resp
     */
    public static void reqLogin(String domain, Map<String, String> params, final IHttpProxyResp resp) {
        // Built from the domain argument rather than from SiteLoginManager, so it does not need a
        // stored domain; URL_HEAD is left untouched.
        String url = "http://" + domain + "/appapi/" + URL_LOGIN;
        String password = params.get("password");
        // The caller's map is changed in place: password is replaced by its encoderByMd5 value, so
        // passing the same map to a second call would hash the already-hashed value. A map without
        // password is sent as it is.
        if (password != null) {
            params.put("password", GenseeUtils.encoderByMd5(password));
        }

        // Only key names are logged, so no parameter value appears in the log.
        GenseeLog.i(TAG, "start reqLogin url:" + url + ",param:" + params.keySet());
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        // Unlike backgroudLogin, this method only parses a successful reply into a
                        // UserEntity. Storing it in SiteLoginManager or preferences is left to the
                        // caller's callback.
                        parseData(resultValue, UserEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 后台登录
     * 
     * @param resp
     */
    public static void backgroudLogin(final IHttpProxyResp resp) {
        String url = getURL(URL_LOGIN);

        SiteLoginManager instance = SiteLoginManager.getInstance();
        GLiveSharePreferences gLiveSharePreferences = GLiveSharePreferences.getIns();
        // Reuses credentials saved in preferences. Missing account or password entries default to
        // the empty string, and the stored password is hashed before sending.
        String loginAccount = gLiveSharePreferences.getString("login_account", "");
        String password = gLiveSharePreferences.getString("login_pwd", "");
        int serviceType = gLiveSharePreferences.getInt("service_type");
        String pwdKey = gLiveSharePreferences.getString("login_account", "");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginName", loginAccount);
        params.put("password", GenseeUtils.encoderByMd5(password));
        params.put(KEY_DEVICE_UID, instance.getDeviceID());
        params.put("timeout", DEFUALT_TIMEOUT_MINUTE);
        // serviceType is sent as decimal text, together with the fixed roleCode and a timeout of 5
        // taken from the constants above.
        params.put("serviceType", serviceType + "");
        params.put("roleCode", DEFUALT_ROLE_CODE);
        GenseeLog.d(TAG, "start backgroudLogin url:" + url + ",param:" + params.keySet());
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, UserEntity.class);
                        Object resultData = getResultData();
                        // getResultData must be read after parseData, which sets respEntity. Only
                        // a BaseEntity reporting isOk updates state: the manager is marked logged
                        // in and given the UserEntity, and the raw JSON is saved under
                        // user_entity, all before the caller's callback runs.
                        if (resultData != null && resultData instanceof BaseEntity && ((BaseEntity) resultData).isOk()) {
                            SiteLoginManager.getInstance().isLogined.set(true);
                            SiteLoginManager.getInstance().setUserEntity(((UserEntity) getResultData()));
                            // 记录用户信息
                            GLiveSharePreferences.getIns().edit().putString("user_entity", resultValue).commit();
                        }
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 向服务请求的数据
     * 
     * @param action 服务地址
     * @param params 请求参数
     * @param resp 回调
     */
    public static void reqWebcastInteract(String action, Map<String, String> params, final IHttpProxyResp resp) {
        // action is the full request URL and is posted without getURL. The body is parsed by hand
        // instead of through parseData.
        HttpProxy.reqData(action, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        respEntity = new RespWebcastInteract();
                        try {
                            // Expects a root object holding result and a webcast object with code;
                            // a body that is not JSON throws here.
                            JSONObject root = new JSONObject(resultValue);
                            ((RespWebcastInteract) respEntity).setResult(root.getString("result"));
                            // getJSONObject throws if webcast is absent or not an object, which
                            // lands in the catch below.
                            JSONObject webcast = root.getJSONObject("webcast");
                            ((RespWebcastInteract) respEntity).setNumber(webcast.getString("code"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON failure resets respEntity to null, so the caller sees
                            // either a RespWebcastInteract with both fields set or no result.
                            respEntity = null;
                        }
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 登出
     */
    public static void loginOut(final IHttpProxyResp resp) {
        // Sends the device ID and appUID. It only notifies the server and leaves
        // SiteLoginManager's state and URL_HEAD as they are.
        String url = getURL(URL_LOGINOUT);
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_DEVICE_UID, SiteLoginManager.getInstance().getDeviceID());
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start loginOut url:" + ",param:" + params);

        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 修改用户信息
     * 
     * @param name
     * @param resp
     */

    public static void modifyUserInfo(String name, final IHttpProxyResp resp) {
        String url = getURL(URL_MODIFY_USER);
        Map<String, String> params = new HashMap<String, String>();
        // The new name is sent under userName along with appUID, and the reply is parsed into a
        // plain BaseEntity.
        params.put(KEY_USER_NAME, name);
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start modifyUserInfo url:" + url + ",param:" + params);

        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });

    }

    /**
     * 修改密码
     * 
     * @param oldPwd
     * @param newPwd
     * @param resp
     */
    public static void modifyPwd(String oldPwd, String newPwd, final IHttpProxyResp resp) {
        String url = getURL(URL_MODIFY_PWD);
        Map<String, String> params = new HashMap<String, String>();
        // The old password is hashed with encoderByMd5 as at login, while newPwd is sent exactly
        // as passed in.
        params.put("password", GenseeUtils.encoderByMd5(oldPwd));
        params.put("newPwd", newPwd);
        params.put(KEY_APP_UID, SiteLoginManager.getInstance().getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start modifyPwd url:" + url + ",param:" + params.keySet());

        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 修改直播
     * 
     * @param params
     * @param resp
     */
    public static void modifyLive(Map<String, String> params, final IHttpProxyResp resp) {
        // Posts the caller's map as it is. As in modifyVod, the reply is parsed into a BaseEntity.
        String url = getURL(URL_MODIFY_LIVE);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 修改回放
     * 
     * @param params
     * @param resp
     */
    public static void modifyVod(Map<String, String> params, final IHttpProxyResp resp) {
        String url = getURL(URL_MODIFY_VOD);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 直播详情
     * 
     * @param params
     * @param resp
     */
    public static void getLiveDetails(Map<String, String> params, final IHttpProxyResp resp) {
        // Caller-built counterpart of reqLiveDetails: the map is posted unchanged and the reply is
        // parsed into LiveDetails.
        String url = getURL(URL_LIVE_DETAILS);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {

                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, LiveDetails.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

    /**
     * 回放详情
     * 
     * @param params
     * @param resp
     */
    public static void getVodDetails(Map<String, String> params, final IHttpProxyResp resp) {
        // Caller-built counterpart of reqVodDetails, with the reply parsed into VodDetails.
        String url = getURL(URL_VOD_DETAILS);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult httpResult) {
                RespBase resoBase = new RespBase() {

                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodDetails.class);
                    }
                };

                resoBase.onResp(httpResult);

                if (resp != null) {
                    resp.onResp(resoBase);
                }
            }

        });
    }

}
