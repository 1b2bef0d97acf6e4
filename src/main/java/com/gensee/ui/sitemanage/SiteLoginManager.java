/*
 * Process-wide holder for the site login session: the user, device ID, domain, service type, and a
 * few shared UI selections. Each getter returns the value held in memory and, when that value is
 * still unset, first loads it from GLiveSharePreferences under a fixed key. A setter therefore
 * overrides the value for the process, but it does not write it back to preferences. The class
 * also maps server JSON error codes to string resource IDs, building the map lazily on first
 * lookup.
 */
package com.gensee.ui.sitemanage;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.entity.Live;
import com.gensee.ui.sitemanage.entity.UserEntity;
import com.gensee.webcast.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SiteLoginManager {
    public static final int JSON_APP_TOKEN_EXPIRED = 201;//app token过期
    public static final int JSON_SITE_INVALID = 203;//站点失效

    public static SiteLoginManager manager;

    private UserEntity userEntity;

    private String deviceID;
    private String domain;
    private int serviceType = -1;
    public Live createdlive;
    public BaseEntity selectedItemEntity;

    /**
     * Starts as true and is shared as an AtomicBoolean, so threads can read and flip it without
     * extra locking.
     */
    public AtomicBoolean isLogined = new AtomicBoolean(true);//站点是否认证标志

    public static SiteLoginManager getInstance() {
        // Creation happens under the class lock so that concurrent first callers get one instance,
        // although the public static field can still be assigned from outside.
        synchronized (SiteLoginManager.class) {
            if (manager == null) {
                manager = new SiteLoginManager();
            }
        }
        return manager;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public UserEntity getUserEntity() {
        if (userEntity == null) {
            Gson gson = new GsonBuilder().create();
            userEntity = gson.fromJson(GLiveSharePreferences.getIns().getString("user_entity", ""), UserEntity.class);
        }
        // When parsing gives null, a fresh empty UserEntity is returned but not cached, so the
        // next call reads preferences again.
        return userEntity == null ? new UserEntity() : userEntity;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        if (deviceID == null) {
            // Whatever is read here, including the default, is cached, so preferences are
            // consulted only on the first call after the field is null.
            deviceID = GLiveSharePreferences.getIns().getString("device_unique_id", "");
        }
        return deviceID;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        if (domain == null) {
            domain = GLiveSharePreferences.getIns().getString("login_domain", "");
        }
        return domain;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getServiceType() {
        // -1 marks the value as not yet loaded; a stored -1 would therefore be re-read from
        // preferences on every call.
        if (serviceType == -1) {
            serviceType = GLiveSharePreferences.getIns().getInt("service_type");
        }
        return serviceType;
    }

    private HashMap<Integer, Integer> jsonReqMap;

    public int getJsonReqErrStrId(int errCode) {
        if (jsonReqMap == null) {
            initJsonReqMap();
        }

        // Unmapped codes return -1 instead of a resource ID: 201 gives json_app_token_expired,
        // while 999 gives -1, which callers must check before resolving a string.
        return jsonReqMap.get(errCode) == null ? -1 : jsonReqMap.get(errCode);
    }

    private void initJsonReqMap() {
        // Several codes share one message: 105, 106, 199 and 200 all map to json_token_empty, and
        // -3 and 300 both map to json_system_error.
        jsonReqMap = new HashMap<Integer, Integer>();
        //<!--json接口请求结果-->
        jsonReqMap.put(-1, R.string.json_unknow_error);
        jsonReqMap.put(-2, R.string.json_role_error);
        jsonReqMap.put(-3, R.string.json_system_error);
        jsonReqMap.put(100, R.string.json_user_name_not_exit);//用户名不存在
        jsonReqMap.put(101, R.string.json_pwd_error);//密码错误
        jsonReqMap.put(102, R.string.json_user_name_empty);//用户名为空
        jsonReqMap.put(104, R.string.json_subject_duplicate);//主题重复
        jsonReqMap.put(105, R.string.json_token_empty);//Token 为空
        jsonReqMap.put(106, R.string.json_token_empty);
        jsonReqMap.put(107, R.string.json_user_role_not_exit);//用户角色不存在
        jsonReqMap.put(199, R.string.json_token_empty);
        jsonReqMap.put(200, R.string.json_token_empty);

        jsonReqMap.put(JSON_APP_TOKEN_EXPIRED, R.string.json_app_token_expired);//app token 过期

        //<!--站点的错误提示-->
        jsonReqMap.put(SiteLoginManager.JSON_SITE_INVALID, R.string.json_site_invalid_);//站点失效

        //<!--业务异常-->
        jsonReqMap.put(300, R.string.json_system_error);
        jsonReqMap.put(500, R.string.json_business_data_error);
        jsonReqMap.put(501, R.string.json_business_error);//业务异常
        jsonReqMap.put(502, R.string.json_business_repeat_error);//业务重复异常

    }

}
