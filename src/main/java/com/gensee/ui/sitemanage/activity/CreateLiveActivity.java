/*
 * Collects a title and an optional password for a new live session, asks the server to create it,
 * then opens PublishLiveActivity as organizer. The create button is enabled only while the trimmed
 * title is non-empty. The password toggle opens PwdFragmentDialog and keeps its result in sPwd. On
 * create, the title is passed through checkEmoji and three distinct random six-digit tokens are
 * drawn. These go to reqCreateLive along with the user's appUID and the optional password. A
 * successful reply stores the returned Live on SiteLoginManager and builds JoinParams from its
 * code, id and organizer token plus the saved login credentials.
 */
package com.gensee.ui.sitemanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.entity.Live;
import com.gensee.ui.sitemanage.holder.EmptyHolder;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.ui.sitemanage.view.PwdFragmentDialog;
import com.gensee.webcast.R;

import java.security.SecureRandom;
import java.util.HashMap;

public class CreateLiveActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout activityCreatLive;
    private ImageButton ibCancel;
    private ImageButton ibSetPs;
    private EditText etTitle;
    private Button btCreate;
    /**
     * Null means no password. It is set by the dialog's back callback and cleared when the toggle
     * is deselected.
     */
    private String sPwd;
    StringBuffer input=null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_live);
        assignViews();

    }


    private void assignViews() {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so a title of "  " keeps the button
                // disabled.
                if (s.toString().trim().equals("")) {
                    btCreate.setBackgroundResource(R.drawable.join_btn_unenable);
                    btCreate.setEnabled(false);
                } else {
                    btCreate.setBackgroundResource(R.drawable.join_btn);
                    btCreate.setEnabled(true);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_cancel) {
            finish();
        } else if (id == R.id.ib_setPs) {
            // A selected toggle means a password is in use; tapping it again turns the password
            // off.
            if (ibSetPs.isSelected()) {
                ibSetPs.setSelected(false);
                sPwd = null;
            } else {
                // The toggle is selected before the dialog answers; cancel puts it back to
                // unselected.
                ibSetPs.setSelected(true);
                PwdFragmentDialog pwdFragmentDialog = new PwdFragmentDialog();
                pwdFragmentDialog.show(getFragmentManager(),null);
                pwdFragmentDialog.setListener(new PwdFragmentDialog.DialogCall() {
                    @Override
                    public void back(String pwd) {
                        sPwd = pwd;
                        ibSetPs.setSelected(true);
                    }

                    @Override
                    public void cancel() {
                        ibSetPs.setSelected(false);
                    }
                });
            }
        } else if (id == R.id.create_btn) {
            final String title = etTitle.getText().toString();

            // A blank or whitespace-only title gets a toast instead of a request.
            if (title.equals("") || title.trim().equals(""))
                GenseeToast.showToast(getBaseContext(), R.string.create_empty_tip);
            else {
                String title_new = GenseeUtils.checkEmoji(etTitle.getText().toString().trim());
                // checkEmoji runs on the trimmed title. If nothing remains, for example when every
                // character is removed by it, an error dialog is shown and no request is sent.
                if("".equals(title_new)){
                    showCancelErrMsg(getString(R.string.create_title_not_null), getString(R.string.i_known));
                    return;
                }
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("appUID", SiteLoginManager.getInstance().getUserEntity().getAppUID());
                 paramsMap.put("subject", title_new);
                // draw three distinct six-digit tokens
                int organizerToken = 0;
                int normalUserToken = 0;
                int panelistToken = 0;
                // All three start at 0 and so are equal, which makes the loop run at least once.
                // It repeats until the three values are pairwise different. Each value is
                // nextInt(900000) + 100000, in the range 100000–999999; a draw of 23456 gives
                // 123456.
                while ((organizerToken == normalUserToken) || (organizerToken == panelistToken) || (normalUserToken == panelistToken)) {
                    organizerToken = new SecureRandom().nextInt(900000) + 100000;
                    normalUserToken = new SecureRandom().nextInt(900000) + 100000;
                    panelistToken = new SecureRandom().nextInt(900000) + 100000;
                }
                // The variables are sent under these keys as written: normalUserToken under
                // panelistToken and panelistToken under studentClientToken.
                paramsMap.put("organizerToken", organizerToken + "");
                paramsMap.put("panelistToken", normalUserToken + "");
                paramsMap.put("studentClientToken", panelistToken + "");
                if (sPwd != null) {
                    // The user-chosen password is sent as normalUserToken only when one was set.
                    paramsMap.put("normalUserToken", sPwd);
                }
                startLoading();
                // This holder is used only for its checkParams on the response; it is anchored to
                // etTitle.
                final EmptyHolder emptyHolder = new EmptyHolder(etTitle,null);
                ReqMultiple.reqCreateLive(paramsMap, new IHttpProxyResp() {
                    @Override
                    public void onResp(RespBase respBase) {
                        // The loading indicator is hidden on every reply, before the result is
                        // checked.
                        stopLoading();
                        if (emptyHolder.checkParams(respBase)) {
                            Live live = (Live) respBase.getResultData();
                            SiteLoginManager.getInstance().createdlive = live;

                            String sDomain = SiteLoginManager.getInstance().getDomain();
                            String liveId = live.getId();
                            String sAccout = GLiveSharePreferences.getIns().getString("login_account", null);
                            // This local sPwd shadows the field. It holds the saved login
                            // password, not the live's password.
                            String sPwd = GLiveSharePreferences.getIns().getString("login_pwd", null);
                            String organizerToken = live.getOrganizerToken();
                            JoinParams joinParam = new JoinParams();
                            joinParam.setDomain(sDomain);
                            joinParam.setNumber(live.getCode());
                            joinParam.setLiveId(liveId);
                            joinParam.setLoginAccount(sAccout);
                            joinParam.setLoginPwd(sPwd);
                            // The join password is the organizer token as returned in the
                            // response.
                            joinParam.setPwd(organizerToken);
                            joinParam.setName(SiteLoginManager.getInstance().getUserEntity().getUserName());
                            joinParam.setJoinType(1);
                            joinParam.setAppServiceType(SiteLoginManager.getInstance().getServiceType());
                            Intent it = new Intent();
                            // The same JoinParams object is added under two extra keys,
                            // VOD_JOIN_PARAM and JOINPARAMS.
                            it.putExtra("VOD_JOIN_PARAM", joinParam);
                            it.setClass(CreateLiveActivity.this, PublishLiveActivity.class);
                            it.putExtra("JOINPARAMS", joinParam);
                            startActivity(it);
                            // Finishing means Back from the publish screen does not return to this
                            // form.
                            finish();
                        }
                    }
                });
            }
        }
    }

}
