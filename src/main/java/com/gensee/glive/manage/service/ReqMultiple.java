/*
 * Client for the app API: each public method builds an endpoint URL, fills a form parameter map
 * and starts an asynchronous HttpProxy.reqData call. When the request thread finishes, an
 * anonymous RespBase subclass receives the HttpResult; for status 200 its parseResultData turns
 * the JSON body into the entity class that endpoint expects, mostly through parseData and Gson.
 * The filled RespBase then goes to the caller's IHttpProxyResp, if one was given, still on the
 * request thread. Most methods read the current user's appUID from GLiveApplication, so they need
 * a user entity set, as backgroudLogin does on success.
 */
package com.gensee.glive.manage.service;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.RespWebcastInteract;
import com.gensee.glive.manage.entity.BaseEntity;
import com.gensee.glive.manage.entity.Live;
import com.gensee.glive.manage.entity.LiveDetails;
import com.gensee.glive.manage.entity.LiveListEntity;
import com.gensee.glive.manage.entity.UserEntity;
import com.gensee.glive.manage.entity.VodDetails;
import com.gensee.glive.manage.entity.VodListEntity;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqMultiple {
    /**
     * Paths under the "/appapi/" root that getURL prepends; reqLogin joins URL_LOGIN to a
     * caller-supplied host instead, while backgroudLogin uses getURL.
     */
    public static final String URL_CREATE_LIVE = "live/createLive";
    public static final String URL_MODIFY_LIVE = "live/modifyLive";
    public static final String URL_LOGIN = "login";
    public static final String URL_LOGINOUT = "user/loginOut";
    public static final String URL_MODIFY_USER = "user/modifyUserInfo";
    public static final String URL_MODIFY_PWD = "user/modifyPwd";
    public static final String URL_VOD_LIST = "vod/getMyVods";
    public static final String URL_VOD_DETAILS = "vod/getVodInfo";
    public static final String URL_MODIFY_VOD = "vod/modifyVod";
    public static final String URL_LIVE_DETAILS = "live/getLiveInfo";
    public static final String URL_LVIE_LIST = "live/getMyLives";
    private static final String TAG = "ReqMultiple";
    public static final String KEY_DEVICE_UID = "deviceUID";
    public static final String KEY_APP_UID = "appUID";
    public static final String KEY_USER_NAME = "userName";

    /**
     * Sent by backgroudLogin as the "timeout" login parameter, as the string "5".
     */
    public static final String DEFUALT_TIMEOUT_MINUTE = "5";
    /**
     * Reassigned on every getURL call, so it holds the domain as read for the latest request
     * rather than a cached value.
     */
    private static String URL_HEAD;

    public static final String DEFUALT_ROLE_CODE = "organizer";


    private static String getURL(String subURL) {
        URL_HEAD = "http://" + GLiveApplication.getDomain() + "/appapi/";
        return URL_HEAD + subURL;
    }

    public static void releaseHead() {
        URL_HEAD = null;
    }

    /**
     * The caller supplies every form field; a 200 reply is parsed as a Live.
     */
    public static void reqCreateLive(HashMap<String, String> params, final IHttpProxyResp resp) {
        String URL = getURL(URL_CREATE_LIVE);
        GenseeLog.i(TAG, "start reqVodList url:" + URL);

        HttpProxy.reqData(URL, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                // A new RespBase per response keeps the results of concurrent requests apart;
                // respBase.onResp runs before resp.onResp so the entity is already parsed when the
                // caller reads it.
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, Live.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });

    }

    public static void reqVodDetails(String vodId, final IHttpProxyResp resp) {
        String URL = getURL(URL_VOD_DETAILS);
        GenseeLog.i(TAG, "start reqVodList url:" + URL);
        Map map = new HashMap<String, String>();
        // getUserEntity() must return non-null: the chained getAppUID call runs on the caller's
        // thread before any request starts, so a missing user fails here with a
        // NullPointerException.
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        map.put("id", vodId);

        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodDetails.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

    /**
     * Builds the appUID and id map itself; getLiveDetails posts to the same endpoint with a map
     * the caller fills.
     */
    public static void reqLiveDetails(String liveId, final IHttpProxyResp resp) {
        String URL = getURL(URL_LIVE_DETAILS);
        GenseeLog.i(TAG, "start reqVodList url:" + URL);
        Map map = new HashMap<String, String>();
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        map.put("id", liveId);

        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, LiveDetails.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });

    }

    /**
     * @param pageNo 每页20条数据
     * @param resp
     */
    public static void reqVodList(int pageNo, final IHttpProxyResp resp) {
        // The page size is fixed at 20, and pageNo goes out as its decimal string with no range
        // check, so 0 or a negative value reaches the server as given.
        String URL = getURL(URL_VOD_LIST);
        Map map = new HashMap<String, String>();
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        map.put("pageSize", "20");
        map.put("pageNo", pageNo + "");
        GenseeLog.i(TAG, "start reqVodList url:" + URL + ",param:" + map);
        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodListEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

    /**
     * @param isLiveNow 是否正在直播
     * @param pageNo    每页20条数据
     * @param resp
     */
    public static void reqLiveList(boolean isLiveNow, int pageNo, final IHttpProxyResp resp) {
        // isLiveNow is sent under the key "live" as "true" or "false"; paging works as in
        // reqVodList.
        String URL = getURL(URL_LVIE_LIST);
        Map map = new HashMap<String, String>();
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        map.put("pageSize", "20");
        map.put("pageNo", pageNo + "");
        map.put("live", isLiveNow + "");
        GenseeLog.i(TAG, "start reqLiveList url:" + URL + ",param:" + map);
        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, LiveListEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

    /**
     * @param ip    gitapi ip地址 ：如127.0.0.1
     * @param map
     * @param resp
     */
    public static void reqLogin(String ip, Map<String, String> map, final IHttpProxyResp resp) {
        String URL = "http://" + ip + "/" + HttpProxy.APP_API + "/" + URL_LOGIN;
        // When a "password" entry exists it is replaced in the caller's own map by the output of
        // encoderByMd5, so passing the same map twice would transform the value twice.
        String pwd = map.get("password");
        if (pwd != null) {
            String md5Pwd = GenseeUtils.encoderByMd5(pwd);
            map.put("password", md5Pwd);
        }
        GenseeLog.i(TAG, "start reqLogin url:" + URL + ",param:" + map.keySet());
        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, UserEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });

    }

    /**
     * Logs in again with the account and password saved in shared preferences, using "" when
     * nothing is stored, and adds the device id, fixed timeout and role code. Login state is
     * recorded inside parseResultData, which runs before the caller's callback, so the caller
     * already sees the updated GLiveApplication state.
     */
    public static void backgroudLogin(final IHttpProxyResp resp) {

        String URL = getURL(URL_LOGIN);
        GLiveSharePreferences sharePreferences = GLiveSharePreferences.getIns();
        String name = sharePreferences.getString("login_account", "");
        String pwd = sharePreferences.getString("login_pwd", "");
        int service = sharePreferences.getInt("service_type");
        String gitapi = sharePreferences.getString("login_account", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginName", name);
        map.put("password", GenseeUtils.encoderByMd5(pwd));
        map.put("deviceUID", GLiveApplication.getDeviceID());
        map.put("timeout", DEFUALT_TIMEOUT_MINUTE);
        map.put("serviceType", service + "");
        map.put("roleCode", DEFUALT_ROLE_CODE);
        GenseeLog.d(TAG, "start backgroudLogin url:" + URL + ",param:" + map.keySet());


        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, UserEntity.class);
                        Object entity = getResultData();
                        // 记录登录状态
                        if (null != entity && entity instanceof BaseEntity && ((BaseEntity) entity).isOk()) {
                            GLiveApplication.isLogined.set(true);
                            GLiveApplication.setUserEntity((UserEntity) getResultData());
                            // Saves the raw JSON body under "user_entity"; commit writes
                            // synchronously, which blocks only the request thread.
                            GLiveSharePreferences.getIns().edit().putString("user_entity", resultValue).commit();
                        }
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }

            }
        });
    }

    /**
     * 发起提问连接
     */
    public static void reqWebcastInteract(String url, Map<String, String> params, final IHttpProxyResp resp) {


        // The caller supplies the full URL and parameters. The body is parsed by hand rather than
        // with Gson: {"result":"0","webcast":{"code":"12"}} gives an entity with result "0" and
        // number "12".
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        respEntity = new RespWebcastInteract();
                        try {
                            JSONObject jsonObject = new JSONObject(resultValue);
                            ((RespWebcastInteract) respEntity).setResult(jsonObject.getString("result"));
                            JSONObject webcastObj = jsonObject.getJSONObject("webcast");
                            ((RespWebcastInteract) respEntity).setNumber(webcastObj.getString("code"));
                        } catch (JSONException e) {
                            // A missing key or a non-JSON body discards the half-filled entity, so
                            // callers get null rather than an entity with only result set.
                            e.printStackTrace();
                            respEntity = null;
                        }

                    }
                };

                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }

            }
        });
    }


    /**
     * 退出登录
     */
    public static void loginOut(final IHttpProxyResp resp) {
        // Sends the device id and appUID; the reply is checked only as a BaseEntity.
        String URL = getURL(URL_LOGINOUT);
        Map<String, String> map = new HashMap<String, String>();
        map.put(ReqMultiple.KEY_DEVICE_UID, GLiveApplication.getDeviceID());
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start loginOut url:" + "" + ",param:" + map);

        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }

            }
        });
    }

    /**
     * 修改用户昵称
     *
     * @param name 昵称
     * @param resp
     */
    public static void modifyUserInfo(String name, final IHttpProxyResp resp) {
        // Sends the new name under "userName" together with appUID; the reply is parsed as a plain
        // BaseEntity.
        String URL = getURL(URL_MODIFY_USER);
        Map<String, String> map = new HashMap<String, String>();
        map.put(ReqMultiple.KEY_USER_NAME, name);
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start modifyUserInfo url:" + URL + ",param:" + map);

        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {

                        parseData(resultValue, BaseEntity.class);

                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }

            }
        });

    }

    /**
     * 修改用户密码
     */
    public static void modifyPwd(String pwd, String newPwd, final IHttpProxyResp resp) {
        String URL = getURL(URL_MODIFY_PWD);
        Map<String, String> map = new HashMap<String, String>();
        // Only the current password goes through encoderByMd5; newPwd is put into the map as
        // passed in.
        map.put("password", GenseeUtils.encoderByMd5(pwd));
        map.put("newPwd", newPwd);
        map.put(ReqMultiple.KEY_APP_UID, GLiveApplication.getUserEntity().getAppUID());
        GenseeLog.i(TAG, "start modifyPwd url:" + URL + ",param:" + map.keySet());

        HttpProxy.reqData(URL, map, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {

                        parseData(resultValue, BaseEntity.class);

                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }

            }
        });

    }


    /**
     * Nothing is added to params, not even appUID, which most other methods insert themselves;
     * only the generic BaseEntity reply is parsed.
     */
    public static void modifyLive(Map<String, String> params, final IHttpProxyResp resp) {


        String url = getURL(URL_MODIFY_LIVE);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });


    }

    /**
     * Same pattern as modifyLive for the vod endpoint: params are posted unchanged and the reply
     * is parsed as a BaseEntity.
     */
    public static void modifyVod(Map<String, String> params, final IHttpProxyResp resp) {

        String url = getURL(URL_MODIFY_VOD);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, BaseEntity.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

    /**
     * Shares the endpoint and LiveDetails parsing with reqLiveDetails but takes a caller-built map
     * instead of a live id.
     */
    public static void getLiveDetails(Map<String, String> params, final IHttpProxyResp resp) {

        String url = getURL(URL_LIVE_DETAILS);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, LiveDetails.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

    /**
     * Counterpart of reqVodDetails that takes a caller-built map; the reply is parsed as
     * VodDetails.
     */
    public static void getVodDetails(Map<String, String> params, final IHttpProxyResp resp) {

        String url = getURL(URL_VOD_DETAILS);
        HttpProxy.reqData(url, params, new HttpProxy.IHttpResp() {

            @Override
            public void onResp(HttpResult result) {
                RespBase respBase = new RespBase() {
                    @Override
                    public void parseResultData(String resultValue) {
                        parseData(resultValue, VodDetails.class);
                    }
                };
                respBase.onResp(result);
                if (null != resp) {
                    resp.onResp(respBase);
                }
            }
        });
    }

}
