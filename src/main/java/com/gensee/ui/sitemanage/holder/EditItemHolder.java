/*
 * Shows the selected item's subject and user password, and for training live sessions the client
 * password, and lets the user open the subject editor or change the passwords. initComp finds the
 * views and wires the clicks. initData fills the views from the shared entity; it runs from the
 * constructor and again in onResume. Password edits go through PwdFragmentDialog into savePwd, and
 * the result comes back through onMessage, which updates the switch and text rows. The ivModifyPwd
 * selected state means "a user password is set"; it is set early when the user turns the switch on
 * and is corrected on success, failure or cancel.
 */
package com.gensee.ui.sitemanage.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.activity.SubjectSettingActivity;
import com.gensee.ui.sitemanage.entity.LiveDetails;
import com.gensee.ui.sitemanage.entity.Vod;
import com.gensee.ui.sitemanage.entity.VodDetails;
import com.gensee.ui.sitemanage.view.PwdFragmentDialog;
import com.gensee.webcast.R;

public class EditItemHolder extends BaseLiveVodSettingHolder {

    private LinearLayout activitySet;
    private ImageView ivModifySubject;
    private ImageView ivModifyPwd;
    private TextView tvSubject;
    private TextView tvNowPsw;
    private View llModifyPsw;
    private TextView tv_now_client_psw;
    private View llModifyClientPsw;
    private boolean isTrainingLive;
    private TextView tvModifyPsw_switch;
    private TextView tvModifyPsw_text;

    public EditItemHolder(View view, Object obj) {
        super(view, obj);
        initData();
    }

    /**
     * Any entity that is not a LiveDetails is read as a Vod, which has no client password. A null
     * or empty password hides the modify row and turns the switch off.
     */
    private void initData() {
        if (mBaseEntity != null) {
            String normalSubject ;
            String normalClientAuth ;
            String normalPwd ;
            boolean hasNormalAuth ;
            boolean hasClientAuth ;
            if (mBaseEntity instanceof LiveDetails) {
                normalSubject = ((LiveDetails) mBaseEntity).getSubject();
                normalPwd = ((LiveDetails) mBaseEntity).getNormalUserToken();
                hasNormalAuth = (((LiveDetails) mBaseEntity).getNormalUserToken() != null && !"".equals(((LiveDetails) mBaseEntity).getNormalUserToken()));
                normalClientAuth = ((LiveDetails) mBaseEntity).getNormalClientToken();
                hasClientAuth = !TextUtils.isEmpty(((LiveDetails) mBaseEntity).getNormalClientToken());
            } else {
                normalSubject = ((Vod) mBaseEntity).getSubject();
                normalPwd = ((Vod) mBaseEntity).getPassword();
                hasNormalAuth = ((Vod) mBaseEntity).getPassword() != null && !"".equals(((Vod) mBaseEntity).getPassword());
                hasClientAuth = false;
                normalClientAuth = "";
            }
            llModifyPsw.setVisibility(hasNormalAuth ? View.VISIBLE : View.GONE);
            ivModifyPwd.setSelected(hasNormalAuth);
            tvSubject.setText(normalSubject);
            tvNowPsw.setText(normalPwd);
            // The label is the input prompt by default and becomes the modify text only for a
            // training live session.
            int resId = R.string.gl_setting_input_psw;
            SiteLoginManager manager = SiteLoginManager.getInstance();
            // service type 1: training
            if (manager.getServiceType() == 1 && mBaseEntity instanceof LiveDetails) {
                isTrainingLive = true;
                llModifyClientPsw.setVisibility(View.VISIBLE);
                resId = R.string.gl_setting_modify_psw;
            }
            tvModifyPsw_switch.setText(resId);
            tvModifyPsw_text.setText(resId);
            // A training live session needs a client password. Without one, an error dialog is
            // shown that closes the activity whether it is confirmed or cancelled.
            if (isTrainingLive) {
                if (hasClientAuth) {
                    llModifyClientPsw.setVisibility(View.VISIBLE);
                    tv_now_client_psw.setText(normalClientAuth);
                } else {
                    llModifyClientPsw.setVisibility(View.GONE);
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity)getContext()).showErrMsg("", getString(R.string.gl_setting_modify_disable), getString(R.string.sure2),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    ((BaseActivity) getContext()).finish();
                                },dialog -> {
                                    dialog.dismiss();
                                    ((BaseActivity) getContext()).finish();
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        boolean flag;
        switch (what) {
            case 60000:
                // An empty value means the password was cleared, so the switch turns off and the
                // row hides. For example, clearing "abc" ends in the else branch.
                if (obj != null && !"".equals(obj)) {
                    ivModifyPwd.setSelected(true);
                    tvNowPsw.setText((String) obj);
                    llModifyPsw.setVisibility(View.VISIBLE);
                } else {
                    ivModifyPwd.setSelected(false);
                    llModifyPsw.setVisibility(View.GONE);
                }
                break;
            case 60001:
                // On failure the entity still holds the old password, so the switch is set from
                // it. This undoes the early selection made when the dialog opened.
                if (mBaseEntity == null) {
                    return;
                }
                if (mBaseEntity instanceof LiveDetails) {
                    flag = (((LiveDetails) mBaseEntity).getNormalUserToken() != null && !"".equals(((LiveDetails) mBaseEntity).getNormalUserToken()));

                } else {

                    flag = (((Vod) mBaseEntity).getPassword() != null && !"".equals(((Vod) mBaseEntity).getPassword()));
                }
                ivModifyPwd.setSelected(flag//需要回显
                );
                break;
            case 70000:
                if (obj != null) {
                    String clientPwd = (String) obj;
                    // An empty client token leaves the shown text unchanged.
                    if (!TextUtils.isEmpty(clientPwd)) {
                        tv_now_client_psw.setText(clientPwd);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initComp(Object obj) {
        activitySet = (LinearLayout) findViewById(R.id.activity_set);
        ivModifySubject = (ImageView) findViewById(R.id.iv_modify_subject);
        ivModifyPwd = (ImageView) findViewById(R.id.iv_modify_pwd);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvNowPsw = (TextView) findViewById(R.id.tv_now_psw);
        llModifyPsw = findViewById(R.id.llModifyPsw);
        tv_now_client_psw = (TextView) findViewById(R.id.tv_now_client_psw);
        llModifyClientPsw = findViewById(R.id.llModifyClientPsw);

        // Subjects are edited in a separate activity; the change reaches this screen through the
        // shared entity and onResume.
        findViewById(R.id.subject_modify_rl).setOnClickListener(v -> {
            startIntent(SubjectSettingActivity.class);
        });

        llModifyPsw.setOnClickListener(v -> {
            showModifyPswDialog(false);
        });
        llModifyClientPsw.setOnClickListener(v -> {
            showModifyPswDialog(true);
        });
        // When selected, a password exists, so a tap clears it by saving an empty one. Otherwise
        // the switch turns on at once and the dialog asks for the new password.
        ivModifyPwd.setOnClickListener(v -> {
            if (ivModifyPwd.isSelected()) {
                /******** 关闭 ********/
                savePwd("",false);
            } else {
                /******** 打开 ********/
                ivModifyPwd.setSelected(true);
                showModifyPswDialog(false);
            }
        });

        tvModifyPsw_switch = (TextView) findViewById(R.id.tvModifyPsw_switch);
        tvModifyPsw_text = (TextView) findViewById(R.id.tvModifyPsw_text);
    }

    /**
     * 是否通行口令
     */
    private void showModifyPswDialog(boolean isClientPsw) {
        // The current value is kept in mNowPwd so the cancel path can restore the switch.
        PwdFragmentDialog pwdFragmentDialog = new PwdFragmentDialog();
        pwdFragmentDialog.show(((Activity) getContext()).getFragmentManager(), null);
        final String mNowPwd;
        if (mBaseEntity != null) {
            // Only a VodDetails password is read here; any other entity that is not a live item
            // opens the dialog with an empty value.
            if (mBaseEntity instanceof VodDetails) {
                mNowPwd  = ((VodDetails) mBaseEntity).getPassword();
            } else if (mBaseEntity instanceof LiveDetails) {
               if (isClientPsw){
                   mNowPwd = ((LiveDetails) mBaseEntity).getNormalClientToken();
               }else {
                   mNowPwd = ((LiveDetails) mBaseEntity).getNormalUserToken();
               }

            } else {
                mNowPwd = "";
            }
            pwdFragmentDialog.setPwdContent(mNowPwd);
        }else {
            mNowPwd = "";
        }

        pwdFragmentDialog.setListener(new PwdFragmentDialog.DialogCall() {
            @Override
            public void back(String pwdStr) {
                savePwd(pwdStr,isClientPsw);
            }

            @Override
            public void cancel() {
                // Cancel resets the switch only for the user password, since the switch follows
                // that one. For example, if the dialog was opened from off with no stored
                // password, the switch goes back to off.
                if (!isClientPsw) {
                    ivModifyPwd.setSelected(!TextUtils.isEmpty(mNowPwd));
                }
            }
        });
    }


    /**
     * Reads the entity again so values changed on another screen, such as the subject, are shown.
     */
    public void onResume() {
        initData();
    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    public void onClick(View v) {
    }
}
