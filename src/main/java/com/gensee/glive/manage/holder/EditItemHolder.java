/*
 * Settings row holder that shows the selected live or on-demand entry's subject and password and
 * lets the user change them. initComp binds the views and click handlers, and initData copies
 * subject and password from the shared entity into them; onResume repeats that copy. Password
 * edits go through a dialog into savePwd. The inherited save reports back through onMessage, which
 * updates the toggle and the password row.
 */
package com.gensee.glive.manage.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.glive.manage.activity.SubjectSettingActivity;
import com.gensee.glive.manage.entity.LiveDetails;
import com.gensee.glive.manage.entity.Vod;
import com.gensee.glive.manage.entity.VodDetails;
import com.gensee.glive.manage.view.PwdFragmentDialog;
import com.gensee.webcast.R;

public class EditItemHolder extends BaseLiveVodSettingHolder {
    private ImageView ivModifySubject;//修改主题button
    private TextView tvSubject;//主题内容
    private ImageView ivModifyPwd;//设置密码button
    private View llModifyPsw;//修改密码layout
    private TextView tvNowPsw;//密码内容
    private LinearLayout activitySet;//上层视图
    public EditItemHolder(View view, Object object) {
        super(view, object);
        initData();
    }
    /**
     * Reads from mBaseEntity and writes to views bound in initComp, so those views must exist
     * before this runs. A null or empty password hides the password row and deselects the toggle;
     * for example, a Vod with password "abc" shows the row with "abc". Any entity that is not a
     * LiveDetails is cast to Vod.
     */
    private void initData() {
        if (mBaseEntity != null) {
            boolean ispwd = true;
            String subject = "";
            String mNowPsw = "";
            if (mBaseEntity instanceof LiveDetails) { // 直播
                subject = ((LiveDetails) mBaseEntity).getSubject();
                mNowPsw = ((LiveDetails) mBaseEntity).getNormalUserToken();
                if (((LiveDetails) mBaseEntity).getNormalUserToken() == null || "".equals(((LiveDetails) mBaseEntity).getNormalUserToken()))
                    ispwd = false;
                else
                    ispwd = true;
            } else {// 点播
                subject = ((Vod) mBaseEntity).getSubject();
                mNowPsw = ((Vod) mBaseEntity).getPassword();
                if (((Vod) mBaseEntity).getPassword() == null || "".equals(((Vod) mBaseEntity).getPassword()))
                    ispwd = false;
                else
                    ispwd = true;
            }
            if (ispwd) {
                llModifyPsw.setVisibility(View.VISIBLE);
                ivModifyPwd.setSelected(true);
            } else {
                llModifyPsw.setVisibility(View.GONE);
                ivModifyPwd.setSelected(false);
            }
            tvSubject.setText(subject);
            tvNowPsw.setText(mNowPsw);
        }
    }
    @Override
    public void onMessage(int msgId, Object arg, Bundle bundle) {
        super.onMessage(msgId, arg, bundle);
        // 60000 follows a successful save whose password differed from the stored one; 60001
        // follows a failed save of that kind.
        switch (msgId) {
            case 60000:
                // An empty new password means protection was turned off, so the row is hidden.
                if (arg == null || "".equals((String) arg)) {
                    ivModifyPwd.setSelected(false);
                    llModifyPsw.setVisibility(View.GONE);
                } else {
                    ivModifyPwd.setSelected(true);
                    String pwd = (String) arg;
                    tvNowPsw.setText(pwd);
                    llModifyPsw.setVisibility(View.VISIBLE);
                }
                break;
            case 60001:
                // After a failure the entity still has its old password, so the toggle is reset
                // from it, undoing the selection made when the dialog was opened.
                if (mBaseEntity == null) {
                    return;
                }
                if (mBaseEntity instanceof LiveDetails) {
                    if (((LiveDetails) mBaseEntity).getNormalUserToken() == null || "".equals(((LiveDetails) mBaseEntity).getNormalUserToken()))
                        ivModifyPwd.setSelected(false);
                    else
                        ivModifyPwd.setSelected(true);
                } else {
                    if (((Vod) mBaseEntity).getPassword() == null || "".equals(((Vod) mBaseEntity).getPassword()))
                        ivModifyPwd.setSelected(false);
                    else
                        ivModifyPwd.setSelected(true);
                }
                break;
        }
    }

    @Override
    protected void initData(Object object) {
    }
    @Override
    protected void initComp(Object object) {
        activitySet = (LinearLayout) findViewById(R.id.activity_set);
        ivModifySubject = (ImageView) findViewById(R.id.iv_modify_subject);
        ivModifyPwd = (ImageView) findViewById(R.id.iv_modify_pwd);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvNowPsw = (TextView) findViewById(R.id.tv_now_psw);
        llModifyPsw = (View) findViewById(R.id.llModifyPsw);
        findViewById(R.id.subject_modify_rl).setOnClickListener(v -> {
            // 修改主题
            startIntent(SubjectSettingActivity.class);
        });
        llModifyPsw.setOnClickListener(v -> {
            // 修改密码
            showModifyPswDialog();
        });
        // A selected toggle means a password is set, so tapping it clears the password by saving
        // an empty one. Otherwise the toggle is selected at once and the dialog asks for a new
        // password.
        ivModifyPwd.setOnClickListener(v -> {
            if (ivModifyPwd.isSelected()) {
                savePwd("");
            } else {
                ivModifyPwd.setSelected(true);
                showModifyPswDialog();
            }
        });
    }

    /**
     * Prefills the dialog with the stored password or normal user token; confirming saves the
     * entered value through savePwd.
     */
    private void showModifyPswDialog() {
        PwdFragmentDialog dialog = new PwdFragmentDialog();
        dialog.show(((Activity) getContext()).getFragmentManager(), null);
        String pwd = "";
        if (mBaseEntity != null) {
            if (mBaseEntity instanceof Vod) {
                pwd = ((Vod) mBaseEntity).getPassword();
            } else if (mBaseEntity instanceof LiveDetails) {
                pwd = ((LiveDetails) mBaseEntity).getNormalUserToken();
            }
            dialog.setPwdContent(pwd);
        }
        // Captured for cancel, which restores the toggle to match the password as it was when the
        // dialog opened; for example, "" leaves it deselected.
        String nowPsw = pwd;
        dialog.setListener(new PwdFragmentDialog.DialogCall() {
            @Override
            public void back(String newPwd) {
                savePwd(newPwd);
            }
            @Override
            public void cancel() {
                ivModifyPwd.setSelected(!TextUtils.isEmpty(nowPsw));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Re-reads the entity so that changes made to it while another screen was on top, such as a
     * saved subject, appear on return.
     */
    public void onResume(){
        initData();
    }
}
