/*
 * Sends subject and password edits for the selected live or on-demand item to the server and, on
 * success, writes them back into that entity. savePwd and saveSubject take the values that are not
 * changing from the entity and pass everything to save. save builds the request parameters for the
 * entity's type and calls ReqMultiple. Results go out through sendMessage codes: 60000 or 60001
 * when a user password change succeeds or fails, and 70000 or 70001 for the client token.
 */
package com.gensee.ui.sitemanage.holder;

import android.text.TextUtils;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.entity.LiveDetails;
import com.gensee.ui.sitemanage.entity.Vod;
import com.gensee.ui.sitemanage.holder.login.BaseLoginHolder;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLiveVodSettingHolder extends BaseLoginHolder {

    /**
     * Read once when the holder is built, so a later change of the selected item is not seen here.
     * If it is null or of any other type, save sends no request.
     */
    protected BaseEntity mBaseEntity = SiteLoginManager.getInstance().selectedItemEntity;

    public BaseLiveVodSettingHolder(View view, Object obj) {
        super(view, obj);
    }

    /**
     * For a Vod the isClientPsw flag is ignored. For a LiveDetails only one token changes: with
     * isClientPsw true the user token is kept and mNewPwd becomes the client token, otherwise the
     * reverse.
     */
    protected void savePwd(final String mNewPwd,boolean isClientPsw) {
        if (mBaseEntity instanceof Vod) {
            save(((Vod) mBaseEntity).getSubject(), mNewPwd, "");
        } else if (mBaseEntity instanceof LiveDetails) {
            if (isClientPsw){
                save(((LiveDetails) mBaseEntity).getSubject(), ((LiveDetails) mBaseEntity).getNormalUserToken(), mNewPwd);
            }else {
                save(((LiveDetails) mBaseEntity).getSubject(), mNewPwd, ((LiveDetails) mBaseEntity).getNormalClientToken());
            }
        }
    }

    /**
     * The current password values are passed on unchanged, so save sees no password change and
     * sends no password messages.
     */
    protected void saveSubject(final String newSubject) {
        if (mBaseEntity instanceof Vod) {
            save(newSubject, ((Vod) mBaseEntity).getPassword(),"isClientPsw");
        } else if (mBaseEntity instanceof LiveDetails) {

            save(newSubject,((LiveDetails) mBaseEntity).getNormalUserToken(), ((LiveDetails) mBaseEntity).getNormalClientToken());
        }
    }

    protected void save(final String sNewSubject,final String mNewPwd,final String mNewClientPwd){
        Map<String, String> params = new HashMap<>();
        params.put("appUID", SiteLoginManager.getInstance().getUserEntity()
                .getAppUID());
        params.put("subject", sNewSubject);

        if (mBaseEntity instanceof Vod) {
            ((BaseActivity)getContext()).startLoading();
            params.put("password", mNewPwd);
            params.put("id", ((Vod) mBaseEntity).getId());
            // Worked case: stored password "abc" and mNewPwd "" give true, so on success 60000 is
            // sent with "", which the edit screen takes to mean the password was switched off.
            final boolean bModifyPwd = !TextUtils.equals(((Vod) mBaseEntity).getPassword(), mNewPwd);

            ReqMultiple.modifyVod(params, new IHttpProxyResp() {

                @Override
                public void onResp(RespBase resp) {
                    // The entity is updated only after checkParams accepts the response, so on
                    // failure it still holds the old values, and the failure handlers read those
                    // back.
                    if (checkParams(resp)) {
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
            ((BaseActivity)getContext()).startLoading();
            // The organizer and panelist tokens are sent again unchanged from the entity,
            // alongside the new values.
            params.put("organizerToken", ((LiveDetails) mBaseEntity).getOrganizerToken());
            params.put("panelistToken", ((LiveDetails) mBaseEntity).getPanelistToken());
            params.put("normalUserToken", mNewPwd);
            params.put("studentClientToken", mNewClientPwd);
            params.put("id", ((LiveDetails) mBaseEntity).getId());
            final boolean bModifyPwd = !TextUtils.equals(((LiveDetails) mBaseEntity).getNormalUserToken(), mNewPwd);
            // Each token change is tracked on its own, so a subject-only save, where both match,
            // sends none of these messages.
            final boolean bModifyClient = !TextUtils.equals(((LiveDetails) mBaseEntity).getNormalClientToken(), mNewClientPwd);
            ReqMultiple.modifyLive(params, new IHttpProxyResp() {

                @Override
                public void onResp(RespBase resp) {
                    if (checkParams(resp)) {
                        ((LiveDetails) mBaseEntity).setSubject(sNewSubject);
                        ((LiveDetails) mBaseEntity).setNormalUserToken(mNewPwd);
                        ((LiveDetails) mBaseEntity).setNormalClientToken(mNewClientPwd);
                        if (bModifyPwd) {
                            sendMessage(60000, mNewPwd);
                        }
                        if (bModifyClient){
                            sendMessage(70000,mNewClientPwd);
                        }
                    } else {
                        if (bModifyPwd) {
                            sendMessage(60001, null);
                        }
                        if (bModifyClient){
                            sendMessage(70001,null);
                        }
                    }
                }
            });
        }
    }
}
