/*
 * Shared base for the live and on-demand settings screens: it takes the currently selected entity
 * from the application and turns subject or password edits into one modify request. savePwd and
 * saveSubject each fill in the unchanged field from the entity, then call save, which builds the
 * request for either a Vod or a LiveDetails. On a successful response the entity is updated in
 * place. A password change is reported through message 60000 with the new value on success, or
 * 60001 on failure.
 */
package com.gensee.glive.manage.holder;

import android.text.TextUtils;
import android.view.View;

import com.gensee.app.GLiveApplication;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.entity.BaseEntity;
import com.gensee.glive.manage.entity.LiveDetails;
import com.gensee.glive.manage.entity.Vod;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.holder.BaseHolder;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLiveVodSettingHolder extends BaseHolder {
    /**
     * Read once at construction from GLiveApplication.selectedItemEntity. If it is null, or
     * neither a Vod nor a LiveDetails, the save methods send nothing.
     */
    protected BaseEntity mBaseEntity;

    public BaseLiveVodSettingHolder(View info, Object object) {
        super(info, object);
        mBaseEntity = GLiveApplication.selectedItemEntity;
    }
    /**
     * Keeps the stored subject and changes only the password; for live entries the password is the
     * normal user token.
     */
    protected void savePwd(final String pwd) {
        if (mBaseEntity instanceof Vod) {
            save(((Vod) mBaseEntity).getSubject(), pwd);
        } else if (mBaseEntity instanceof LiveDetails) {
            save(((LiveDetails) mBaseEntity).getSubject(), pwd);
        }
    }

    /**
     * Keeps the stored password or normal user token, so only the subject changes.
     */
    protected void saveSubject(final String newSubject) {
        if (mBaseEntity instanceof Vod) {
            save(newSubject, ((Vod) mBaseEntity).getPassword());
        } else if (mBaseEntity instanceof LiveDetails) {
            save(newSubject, ((LiveDetails) mBaseEntity).getNormalUserToken());
        }
    }
    
    protected void save(final String sNewSubject, final String mNewPwd) {
        Map<String, String> params = new HashMap<>();
        params.put("appUID", GLiveApplication.getUserEntity().getAppUID());
        params.put("subject", sNewSubject);
        if (mBaseEntity instanceof Vod) {
            ((BaseActivity) getContext()).startLoading();
            params.put("password", mNewPwd);
            params.put("id", ((Vod) mBaseEntity).getId());
            // Computed before the request so the callback knows whether to report a password
            // outcome; TextUtils.equals treats two nulls as equal.
            final boolean bModifyPwd = !TextUtils.equals(((Vod) mBaseEntity).getPassword(), mNewPwd);
            ReqMultiple.modifyVod(params, new IHttpProxyResp() {
                @Override
                public void onResp(RespBase base) {
                    // Entity fields change only after checkParams accepts the response, so after a
                    // failure the entity still holds the old values that the 60001 handler reads
                    // back.
                    if (checkParams(base)) {
                        ((Vod) mBaseEntity).setSubject(sNewSubject);
                        ((Vod) mBaseEntity).setPassword(mNewPwd);
                        if (bModifyPwd) {
                            sendMessage(60000, mNewPwd);
                        }
                    } else {
                        if (bModifyPwd) {
                            sendMessage(60001, null);
                        }
                    }
                }
            });
        } else if (mBaseEntity instanceof LiveDetails) {
            ((BaseActivity) getContext()).startLoading();
            // Organizer and panelist tokens are sent unchanged from the entity, while
            // normalUserToken carries the new password.
            params.put("organizerToken", ((LiveDetails) mBaseEntity).getOrganizerToken());
            params.put("panelistToken", ((LiveDetails) mBaseEntity).getPanelistToken());
            params.put("normalUserToken", mNewPwd);
            params.put("id", ((LiveDetails) mBaseEntity).getId());
            boolean bModifyPwd = !((LiveDetails) mBaseEntity).getNormalUserToken().equals(mNewPwd);
            ReqMultiple.modifyLive(params, new IHttpProxyResp() {
                @Override
                public void onResp(RespBase base) {
                    if (checkParams(base)) {
                        ((LiveDetails) mBaseEntity).setSubject(sNewSubject);
                        ((LiveDetails) mBaseEntity).setNormalUserToken(mNewPwd);
                        if (bModifyPwd) {
                            sendMessage(60000, mNewPwd);
                        }
                    } else {
                        if (bModifyPwd) {
                            sendMessage(60001, null);
                        }
                    }
                }
            });
        }
    }
}
