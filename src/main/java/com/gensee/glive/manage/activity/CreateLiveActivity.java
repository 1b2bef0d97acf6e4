/*
 * Lets a signed-in user create a live session. The title field enables the create button only
 * while it holds non-blank text, and the lock button can collect a viewer password through a
 * dialog. The create button sends the title, two random tokens and that password. On a successful
 * response the returned Live is stored on the application and join parameters are built from it
 * and the saved login data. PublishLiveActivity is then started with them and this screen closes.
 * sPwd is the state shared between the password dialog and the request.
 */
package com.gensee.glive.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.entity.Live;
import com.gensee.glive.manage.holder.EmptyHolder;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.glive.manage.view.PwdFragmentDialog;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建直播页面
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener{

    private EditText etTitle; //直播标题
    private Button btCreate;  //创建直播按钮
    private ImageButton ibCancel;  //返回按钮
    private LinearLayout activityCreatLive;
    private ImageButton ibSetPs;

    //密码
    private String sPwd;
    StringBuffer input = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_live);
        assignViews();
    }

    private void assignViews(){
        activityCreatLive = (LinearLayout) findViewById(R.id.activity_creat_live);
        ibCancel = (ImageButton) findViewById(R.id.ib_cancel);
        etTitle = (EditText) findViewById(R.id.et_title);
        ibSetPs = (ImageButton) findViewById(R.id.ib_setPs);
        btCreate = (Button) findViewById(R.id.create_btn);
        ibCancel.setOnClickListener(this);
        ibSetPs.setOnClickListener(this);
        btCreate.setOnClickListener(this);

        etTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only titles count as empty, so the button stays disabled until at
                // least one non-space character is typed. This runs only after an edit, so the
                // state before any typing comes from the layout.
                if(s.toString().trim().equals("")){
                    btCreate.setBackgroundResource(R.drawable.join_btn_unenable);
                    btCreate.setEnabled(false);
                }else{
                    btCreate.setBackgroundResource(R.drawable.join_btn);
                    btCreate.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_btn:
                String title = etTitle.getText().toString();
                // Checked again on click, because the button's enabled state is only updated after
                // edits.
                if (title.equals("") || title.trim().equals("")) {
                    GenseeToast.showToast(getBaseContext(), R.string.create_empty_tip);
                    return;
                }
                String subject = etTitle.getText().toString().trim();
                //emoji
                String userName = GenseeUtils.checkEmoji(subject);
                // If checkEmoji returns an empty string for the trimmed title, no request is sent
                // and an error dialog is shown instead.
                if ("".equals(userName)) {
                    showCancelErrMsg(getString(R.string.create_title_not_null), getString(R.string.i_known));
                    return;
                }

                // two distinct six-digit tokens for organizer and panelist
                int rand = 0;
                // Both tokens start at 0, so the loop body runs at least once, and it repeats
                // until the two values differ. nextInt(900000) + 100000 gives 100000 to 999999:
                // for example 0 + 100000 = 100000 and 899999 + 100000 = 999999. So each token
                // always has exactly six digits.
                int ramdom = 0;
                while (rand == ramdom){
                    rand = new SecureRandom().nextInt(900000) + 100000 ;
                    ramdom = new SecureRandom().nextInt(900000)+100000;
                }
                String appUID = GLiveApplication.getUserEntity().getAppUID();
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("appUID", appUID);
                // The checkEmoji result is sent as the subject, not the raw title.
                requestParams.put("subject",userName);
                requestParams.put("organizerToken",rand + "");
                requestParams.put("panelistToken",ramdom + "");
                // normalUserToken is sent only when the dialog supplied a password. Turning the
                // lock off resets sPwd to null, so the key is then left out.
                if (sPwd!=null)
                    requestParams.put("normalUserToken",sPwd);
                startLoading();
                // Used below only to check the response with checkParams.
                final EmptyHolder emptyHolder = new EmptyHolder(etTitle, null);
                ReqMultiple.reqCreateLive(requestParams, new IHttpProxyResp() {
                    @Override
                    public void onResp(RespBase respBase) {
                        // Loading stops before the check, so the indicator goes away on failure as
                        // well as on success.
                        stopLoading();
                        if (emptyHolder.checkParams(respBase)) {
                            Live live = (Live) respBase.getResultData();
                            // Kept on the application so other code can read the session that was
                            // just created.
                            GLiveApplication.createdlive = live;
                            String domain = GLiveApplication.getDomain();
                            String liveId = live.getId();
                            String loginAccount = GLiveSharePreferences.getIns().getString("login_account", null);
                            String loginPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);
                            // The organizer token returned with the live becomes the join
                            // password.
                            String pwd = live.getOrganizerToken();
                            JoinParams joinParams = new JoinParams();
                            joinParams.setDomain(domain);
                            joinParams.setNumber(live.getCode());
                            joinParams.setLiveId(liveId);
                            joinParams.setLoginAccount(loginAccount);
                            joinParams.setLoginPwd(loginPwd);
                            joinParams.setPwd(pwd);
                            joinParams.setName(GLiveApplication.getUserEntity().getUserName());
                            joinParams.setJoinType(1);
                            joinParams.setAppServiceType(GLiveApplication.getServiceType());
                            Intent intent = new Intent();
                            // The same JoinParams object is put into the intent under two keys,
                            // VOD_JOIN_PARAM and JOINPARAMS.
                            intent.putExtra("VOD_JOIN_PARAM",joinParams);
                            intent.setClass(CreateLiveActivity.this,PublishLiveActivity.class);
                            intent.putExtra("JOINPARAMS",joinParams);
                            startActivity(intent);
                            // Finishing removes this form, so leaving the publish screen does not
                            // return to it.
                            finish();
                        }
                    }
                });
                break;
            case R.id.ib_setPs: {
                // The lock button's selected state mirrors whether a password is set. Pressing it
                // while selected clears the password without opening the dialog.
                if (ibSetPs.isSelected()) {
                    ibSetPs.setSelected(false);
                    sPwd = null;
                } else {
                    // The button is selected before the dialog answers. cancel deselects it again,
                    // while back stores the entered string in sPwd for the next create request.
                    ibSetPs.setSelected(true);

                     final PwdFragmentDialog pwdFragmentDialog = new PwdFragmentDialog();
                    pwdFragmentDialog.show(getFragmentManager(), null);
                    pwdFragmentDialog.setListener(new PwdFragmentDialog.DialogCall() {
                        @Override
                        public void back(String string) {
                            sPwd = string;
                            ibSetPs.setSelected(true);
                        }

                        @Override
                        public void cancel() {
                            ibSetPs.setSelected(false);
                        }
                    });
                }
                break;
            }
            case R.id.ib_cancel:
                finish();
                break;

        }
    }





}
