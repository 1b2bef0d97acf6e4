/*
 * Runs a join screen with a watch tab and a publish tab. Both tabs share one name field and one
 * watchword field, plus a login password field when the intent extra "needLogin" is true. Text
 * watchers copy each field into per-tab temp strings chosen by nowTab, and the tab handlers write
 * those copies back into the shared fields, so showTab must run before the fields are refilled.
 * The constructor restores the saved JoinParams for the same live id, or a random default name.
 * join() validates the inputs, builds a JoinParams from them and the intent extras, and hands it
 * to the inherited join object; the callbacks then undo the busy state on the UI thread, and
 * resume() refreshes the publish settings labels from preferences.
 */
package com.gensee.ui.holder;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.LoginResEntity;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.ui.join.JoinPubSetActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.Random;

/**
 * Handles its own clicks and focus changes; the commit button, both tabs, the settings link and
 * the three clear icons all go through onClick.
 */
public class WatchWordHolder extends JoinHolder implements View.OnClickListener, View.OnFocusChangeListener {

    private Button btnCommit;

    private RelativeLayout relTip;

    private TextView tvTip;

    private TextView tvWatch;

    private ImageView ivWatch;

    private TextView tvPub;

    private ImageView ivPub;

    private View relSet;

    private TextView tvPubMode;

    private TextView tvVideoLevle;

    private LinearLayout lyPass, lyInputPass;

    private ImageView ivPassClear;

    private ImageView ivLoginPswClear;

    private LinearLayout lyInputName;

    private ImageView ivNameClear;

    private EditText edtName;

    private EditText edtPassword;

    private View lyLoginPsw;

    private EditText edtLoginPsw;

    private JoinParams savedJoinParam;

    private static final int WATCH = 1;

    private static final int PUBLISH = 2;

    /**
     * Picks which temp copies the afterTextChanged watchers write to; starts at WATCH, matching
     * the watch label selected in the constructor.
     */
    private int nowTab = WATCH;

    /**
     * Per-tab copies of the shared fields, written back into the EditTexts when a tab is clicked;
     * null until the matching field first changes or a saved param fills them.
     */
    private String tempWatchName;

    private String tempPubName;

    private String tempWatchPass;

    private String tempPubPass;

    private String tempWatchLoginPass;

    private String tempPubLoginPass;

    /**
     * Gates the emoji check in the name watcher; that watcher sets it true after each change, and
     * the constructor sets it again at its end.
     */
    private boolean isNeedEmojiChar;

    /**
     * When the "needLogin" extra is true, the name field takes a login account, the login password
     * is shown and required, and that password is carried across tab switches.
     */
    private boolean bNeedLogin = getActivity().getIntent().getBooleanExtra("needLogin", false);

    public WatchWordHolder(View rootView) {
        super(rootView);

        GsTitleBar titleBar = (GsTitleBar) rootView.findViewById(R.id.gsTitleBar);
        TextView tvTitle = titleBar.tvTitle;
        tvTitle.setText(getActivity().getIntent().getStringExtra("subject"));

        btnCommit = (Button) rootView.findViewById(R.id.join_btn);
        btnCommit.setOnClickListener(this);

        relTip = (RelativeLayout) rootView.findViewById(R.id.rl_tip);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        // join() shows this loading tip while a request is pending, and the join and error
        // callbacks hide it again.
        tvTip.setText(getActivity().getString(R.string.loading_data_tip));
        tvTip.setTextColor(getActivity().getResources().getColor(R.color.gl_white));

        rootView.findViewById(R.id.linWatch).setOnClickListener(this);
        rootView.findViewById(R.id.linPub).setOnClickListener(this);

        ivPub = (ImageView) rootView.findViewById(R.id.imgPub);
        ivWatch = (ImageView) rootView.findViewById(R.id.imgWatch);

        tvPub = (TextView) rootView.findViewById(R.id.txtPub);
        tvWatch = (TextView) rootView.findViewById(R.id.txtWatch);
        // getPubMode reads this selected state, not nowTab, to decide whether a join is a watch
        // (mode 0) or a publish.
        tvWatch.setSelected(true);

        relSet = rootView.findViewById(R.id.relSet);
        // Publish settings row; showTab makes it visible only on the publish tab.
        relSet.setVisibility(View.GONE);
        tvPubMode = (TextView) rootView.findViewById(R.id.tvMode);
        tvVideoLevle = (TextView) rootView.findViewById(R.id.tvQuality);
        rootView.findViewById(R.id.tvSet).setOnClickListener(this);

        lyInputName = (LinearLayout) rootView.findViewById(R.id.join_input_name_ly);
        lyInputPass = (LinearLayout) rootView.findViewById(R.id.join_input_pass_ly);

        ivNameClear = (ImageView) rootView.findViewById(R.id.join_input_name_clear_iv);
        ivNameClear.setOnClickListener(this);
        ivNameClear.setVisibility(View.GONE);

        ivPassClear = (ImageView) rootView.findViewById(R.id.join_input_pass_clear_iv);
        ivPassClear.setVisibility(View.GONE);
        ivPassClear.setOnClickListener(this);

        ivLoginPswClear = (ImageView) rootView.findViewById(R.id.login_input_pass_clear_iv);
        ivLoginPswClear.setVisibility(View.GONE);
        ivLoginPswClear.setOnClickListener(this);

        edtName = (EditText) rootView.findViewById(R.id.join_input_name_edt);
        edtName.setOnFocusChangeListener(this);
        edtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the error highlight that join() puts on the name row when the
                // name is empty.
                if (lyInputName.isSelected()) {
                    lyInputName.setSelected(false);
                }
                // 限制表情
                if (count - before >= 1 && isNeedEmojiChar) {
                    // Only the net inserted text is checked, from start+before to start+count.
                    // Example: pasting three chars over one at index 5 gives start 5, before 1,
                    // count 3, so s[6,8) is tested, and if it is an emoji sequence it is replaced
                    // in place by the single square U+25A1.
                    int replaceStart = start + before;
                    int replaceEnd = start + count;
                    CharSequence subSequence = s.subSequence(replaceStart, replaceEnd);
                    if (GenseeUtils.isEmojiCharSequence(subSequence)) {
                        ((SpannableStringBuilder) s).replace(replaceStart, replaceEnd, "\u25A1");
                    }
                }
                // Passes focus and emptiness to the clear icon helper, and re-evaluates the commit
                // button on every change.
                setIvClearStatus(edtName.isFocused(), ivNameClear, "".equals(s + ""));
                checkCommitStatus();
                // The flag starts false and is set at the end of the constructor, so the first
                // change made during construction is never filtered; that is the restored or
                // default name set below. Every later insertion is checked.
                isNeedEmojiChar = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Files the text under whichever tab is current, so a programmatic setText after
                // showTab also lands in the new tab's copy.
                if (nowTab == WATCH)
                    tempWatchName = edtName.getText().toString();
                else {
                    tempPubName = edtName.getText().toString();
                }
            }
        });

        edtPassword = (EditText) rootView.findViewById(R.id.join_input_pwd_edt);
        edtPassword.setOnFocusChangeListener(this);
        edtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the highlight that passError puts on the password row.
                if (lyInputPass.isSelected()) {
                    lyInputPass.setSelected(false);
                }
                setIvClearStatus(edtPassword.isFocused(), ivPassClear, "".equals(s + ""));
                checkCommitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nowTab == WATCH)
                    tempWatchPass = edtPassword.getText().toString();
                else
                    tempPubPass = edtPassword.getText().toString();
            }
        });
        lyPass = (LinearLayout) rootView.findViewById(R.id.join_pass_ly);
        // The watchword row starts visible only when the intent's "watchword" extra is true;
        // showTab later forces it visible on the publish tab.
        setPwdVisible(lyPass, getActivity().getIntent().getBooleanExtra("watchword", false) ? View.VISIBLE : View.GONE);

        checkCommitStatus();

        lyLoginPsw = rootView.findViewById(R.id.login_pass_ly);
        edtLoginPsw = (EditText) rootView.findViewById(R.id.login_input_pwd_edt);
        edtLoginPsw.setOnFocusChangeListener(this);
        // Without needLogin this row is never made visible here and gets no watcher, so its text
        // never reaches the temp copies.
        if (bNeedLogin) {
            edtName.setHint(getActivity().getString(R.string.login_account_tip));
            lyLoginPsw.setVisibility(View.VISIBLE);
            edtLoginPsw.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setIvClearStatus(edtLoginPsw.isFocused(), ivLoginPswClear, "".equals(s + ""));
                    checkCommitStatus();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nowTab == WATCH)
                        tempWatchLoginPass = edtLoginPsw.getText().toString();
                    else {
                        tempPubLoginPass = edtLoginPsw.getText().toString();
                    }

                }
            });
        }

        // A saved param for a different live id is dropped; one whose live id is null is kept.
        savedJoinParam = GLiveSharePreferences.getIns().getJoinParams();
        String webcastId = getActivity().getIntent().getStringExtra("webcastId");
        // 新旧 param 的 liveId 不一致时清空旧数据
        if (savedJoinParam != null && savedJoinParam.getLiveId() != null && !savedJoinParam.getLiveId().equals(webcastId)) {
            savedJoinParam = null;
        }
        if (savedJoinParam != null) {
            String name;
            String password;
            String loginPwd;
            // Pub mode 0 marks a watch join and any other value a publish join. showTab runs
            // before setText so the watchers file the restored text under that tab.
            if (savedJoinParam.getPubMode() == 0) {
                // 缓存是从观看入口加入的
                showTab(WATCH);
                // With login required, the name field shows the saved login account rather than
                // the display name.
                if (bNeedLogin) {
                    name = savedJoinParam.getLoginAccount();
                    tempWatchName = name;
                } else {
                    name = savedJoinParam.getName();
                    tempWatchName = name;
                }
                password = savedJoinParam.getPwd();
                tempWatchPass = password;
                loginPwd = savedJoinParam.getLoginPwd();
                tempWatchLoginPass = loginPwd;
            } else {
                showTab(PUBLISH);
                if (bNeedLogin) {
                    name = savedJoinParam.getLoginAccount();
                    tempPubName = name;
                } else {
                    name = savedJoinParam.getName();
                    tempPubName = name;
                }
                password = savedJoinParam.getPwd();
                tempPubPass = password;
                loginPwd = savedJoinParam.getLoginPwd();
                tempPubLoginPass = loginPwd;
            }
            edtName.setText(GenseeUtils.emojiToContent(name));
            edtLoginPsw.setText(loginPwd);
            edtLoginPsw.setSelection(edtLoginPsw.getText().length());
            edtPassword.setText(password);
            edtPassword.setSelection(password.length());
        } else {
            // With login required and nothing saved, the account field is left empty for the user
            // instead of getting a random name.
            if (!bNeedLogin) {
                edtName.setText(getDefaultName());
            }
        }
        edtName.setSelection(edtName.getText().length());
        // Set here as well because the name field may not have changed during construction (login
        // required, nothing saved), and later typing must still be filtered.
        isNeedEmojiChar = true;

        tvHardEncode = (TextView) rootView.findViewById(R.id.tvHardEncode);
    }

    /**
     * Returns 0 on the watch tab; on the publish tab it returns the saved video mode, default 3,
     * the same key resume() labels.
     */
    protected int getPubMode() {
        return tvWatch.isSelected() ?
                0 :
                GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
    }

    /**
     * Disables the button and dims it to alpha 100 of 255 in three cases: the name is empty; the
     * watchword row is visible and its field is empty; or login is required and the login password
     * is empty. It checks untrimmed text, so a name of only spaces enables the button and is
     * caught only by join().
     */
    private void checkCommitStatus() {
        boolean isPwdVisible = lyPass.getVisibility() == View.VISIBLE;

        boolean isCommitBtnUnEnabled;
        if (bNeedLogin) {
            isCommitBtnUnEnabled = isPwdVisible && (edtName.getText().toString().isEmpty() || edtPassword.getText().toString().isEmpty() || edtLoginPsw.getText().toString().isEmpty())
                    || (!isPwdVisible) && (edtName.getText().toString().isEmpty() || edtLoginPsw.getText().toString().isEmpty());
        } else {
            isCommitBtnUnEnabled = isPwdVisible && (edtName.getText().toString().isEmpty() || edtPassword.getText().toString().isEmpty())
                    || (!isPwdVisible) && edtName.getText().toString().isEmpty();
        }

        if (isCommitBtnUnEnabled) {
            btnCommit.getBackground().setAlpha(100);
            btnCommit.setEnabled(false);
        } else {
            btnCommit.getBackground().setAlpha(255);
            btnCommit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.join_btn:
                join();
                break;
            case R.id.linWatch:
                // showTab goes first so the setText calls below are recorded in the watch copies.
                // An empty watch name gets a fresh random name unless login is required, in which
                // case the current account text stays.
                showTab(WATCH);
                if (TextUtils.isEmpty(tempWatchName)) {
                    if (!bNeedLogin) {
                        edtName.setText(getDefaultName());
                        // This calls getDefaultName a second time and gets different digits, but
                        // every result is 10 chars, so the cursor still lands at the end of the
                        // text just set.
                        edtName.setSelection(getDefaultName().length());
                    }
                } else {
                    edtName.setText(tempWatchName);
                    edtName.setSelection(tempWatchName.length());
                }
                if (TextUtils.isEmpty(tempWatchPass))
                    edtPassword.setText("");
                else {
                    edtPassword.setText(tempWatchPass);
                    edtPassword.setSelection(tempWatchPass.length());
                }

                if (TextUtils.isEmpty(tempWatchLoginPass))
                    edtLoginPsw.setText("");
                else {
                    edtLoginPsw.setText(tempWatchLoginPass);
                    edtLoginPsw.setSelection(tempWatchLoginPass.length());
                }
                break;
            case R.id.linPub:
                showTab(PUBLISH);
                // An empty publish name clears the field instead of generating one; with login
                // required the current account text is kept.
                if (TextUtils.isEmpty(tempPubName)) {
                    if (!bNeedLogin) {
                        edtName.setText("");
                    }
                } else {
                    edtName.setText(tempPubName);
                    edtName.setSelection(tempPubName.length());
                }

                if (TextUtils.isEmpty(tempPubPass))
                    edtPassword.setText("");
                else {
                    edtPassword.setText(tempPubPass);
                    edtPassword.setSelection(tempPubPass.length());
                }
                if (TextUtils.isEmpty(tempPubLoginPass))
                    edtLoginPsw.setText("");
                else {
                    edtLoginPsw.setText(tempPubLoginPass);
                    edtLoginPsw.setSelection(tempPubLoginPass.length());
                }
                break;
            case R.id.tvSet:
                getActivity().startActivity(new Intent(getActivity(), JoinPubSetActivity.class));
                break;
            case R.id.join_input_pass_clear_iv:
                // Clearing goes through the text watcher, which updates the current tab's copy and
                // the button state.
                edtPassword.setText("");
                break;
            case R.id.join_input_name_clear_iv:
                edtName.setText("");
                break;
            case R.id.login_input_pass_clear_iv:
                edtLoginPsw.setText("");
                break;
            default:
                break;
        }

    }

    private void showTab(int tab) {
        // With login required, switching tabs copies the old tab's login password into the new
        // tab's copy, and onClick then writes it back into the field. Showing the tab that is
        // already current copies nothing.
        int lastTab = nowTab;
        nowTab = tab;
        if (tab == WATCH) {
            if (bNeedLogin && lastTab != WATCH) {
                tempWatchLoginPass = tempPubLoginPass;
            }
            relSet.setVisibility(View.GONE);
            btnCommit.setText(R.string.join_see);
            ivPub.setVisibility(View.INVISIBLE);
            ivWatch.setVisibility(View.VISIBLE);
            tvPub.setSelected(false);
            tvWatch.setSelected(true);
            // The watch tab shows the watchword row only if the intent asked for it; the publish
            // tab always shows it, so publishing always needs a password.
            setPwdVisible(lyPass, getActivity().getIntent().getBooleanExtra("watchword", false) ? View.VISIBLE : View.GONE);
            checkCommitStatus();
        } else if (tab == PUBLISH) {
            if (bNeedLogin && lastTab != PUBLISH) {
                tempPubLoginPass = tempWatchLoginPass;
            }
            relSet.setVisibility(View.VISIBLE);
            btnCommit.setText(R.string.pub_live);
            ivPub.setVisibility(View.VISIBLE);
            ivWatch.setVisibility(View.INVISIBLE);
            tvPub.setSelected(true);
            tvWatch.setSelected(false);
            setPwdVisible(lyPass, View.VISIBLE);
            checkCommitStatus();
        }
    }

    /**
     * Highlights the password row until its next edit and shows the password-required message;
     * used both for an empty field and for join error code 4.
     */
    private void passError() {
        lyInputPass.setSelected(true);
        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.join_password_not_null), getString(R.string.i_known));
    }


    /**
     * 以非接口方式调用, 为加入环节里面输入法和加入按钮的逻辑代码
     */
    private void join() {
        // Inputs are trimmed before checking, and the checks run in order (name, login password,
        // watchword), stopping at the first failure with a message.
        String joinName = edtName.getText().toString().trim();
        String pwd = edtPassword.getText().toString().trim();
        String loginPwd = edtLoginPsw.getText().toString().trim();
        if ("".equals(joinName)) {
            lyInputName.setSelected(true);
            ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.join_username_not_null), getString(R.string.i_known));
            return;
        }

        if (bNeedLogin && TextUtils.isEmpty(loginPwd)) {
            ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.join_loginPsw_not_null), getString(R.string.i_known));
            return;
        }

        if (lyPass.getVisibility() == View.VISIBLE) {
            if ("".equals(pwd)) {
                passError();
                return;
            }

        }
        // The button stays disabled and the tip visible until join(String, LoginResEntity) or
        // onError resets them.
        btnCommit.setEnabled(false);
        relTip.setVisibility(View.VISIBLE);

        Intent intent = getActivity().getIntent();
        String domain = intent.getStringExtra("domain");
        String liveId = intent.getStringExtra("webcastId");
        boolean bWatchPwd = intent.getBooleanExtra("watchword", false);

        JoinParams joinParam = new JoinParams();
        joinParam.setDomain(domain);
        joinParam.setNumber(intent.getStringExtra("number"));
        joinParam.setLiveId(liveId);
        joinParam.setNeedWatchWord(bWatchPwd);
        // With login required, the one name field serves as both the login account and the display
        // name.
        if (bNeedLogin) {
            joinParam.setLoginAccount(joinName);
            joinParam.setLoginPwd(loginPwd);
            joinParam.setName(joinName);
        } else {
            joinParam.setName(joinName);
        }
        joinParam.setPwd(pwd);
        joinParam.setPubMode(getPubMode());
        joinParam.setJoinType(1);
        int serviceType = intent.getIntExtra("serviceType", 0);
        joinParam.setAppServiceType(serviceType);

        // Without a join handler no request is made.
        if (join != null) {
            join.initWithGensee(joinParam, getActivity());
        }

        GenseeUtils.hideSoftInputmethod(getActivity());
    }

    @Override
    public void join(String url, LoginResEntity loginEntity) {
        // Posts the reset to the UI thread so the button and tip are changed there, whichever
        // thread delivers the callback.
        super.join(url, loginEntity);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    btnCommit.setEnabled(true);
                    relTip.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onError(final int errorCode) {
        GenseeLog.e("login", "join onError errorCode:" + errorCode);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    relTip.setVisibility(View.GONE);
                    btnCommit.setEnabled(true);

                    // Code 4 is shown as a password error on the password row; every other code
                    // goes to the superclass handler.
                    if (errorCode == 4) {
                        passError();
                    } else {
                        WatchWordHolder.super.onError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Builds "M_" plus eight random decimal digits, e.g. "M_04718293"; leading zeros are kept, so
     * the result is always 10 chars.
     */
    private String getDefaultName() {
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 8; ++i) {
            sb.append(r.nextInt(10));
        }
        return "M_" + sb.toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each clear icon shows only while its field has focus and holds text.
        switch (v.getId()) {
            case R.id.join_input_name_edt:
                ivNameClear.setVisibility(!hasFocus || "".equals(edtName.getText().toString()) ? View.GONE : View.VISIBLE);
                break;
            case R.id.join_input_pwd_edt:
                ivPassClear.setVisibility(!hasFocus || "".equals(edtPassword.getText().toString()) ? View.GONE : View.VISIBLE);
                break;
            case R.id.login_input_pwd_edt:
                ivLoginPswClear.setVisibility(!hasFocus || "".equals(edtLoginPsw.getText().toString()) ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }

    }

    public void setCommitBtnText(int strId) {
        btnCommit.setText(strId);
    }

    public void setPubBtnVisible(int visible) {
    }

    public void setPwdVisible(View pwdLy, int visible) {
        pwdLy.setVisibility(visible);
    }

    private TextView tvHardEncode;

    /**
     * Refreshes the publish mode, encoder and quality labels from preferences. Mode 3 reads the
     * encoder flag "glive.pub.video.encode.type", and every other mode reads
     * "is.hard.encode.for.pure.video"; both default to hardware encoding.
     */
    public void resume() {
        int pubMode = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        int strId;
        tvHardEncode.setVisibility(View.VISIBLE);
        boolean hardEncode = true;
        // Mode 3 gets the video-with-document text, 1 horizontal video and 2 vertical video; any
        // other value falls back to the video-with-document tab label.
        if (pubMode == 3) {
            strId = R.string.login_pub_mode_video_doc_txt;
            hardEncode = GLiveSharePreferences.getIns().getBoolean("glive.pub.video.encode.type", true);
        } else {
            hardEncode = GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true);
            if (pubMode == 1) {
                strId = R.string.login_pub_mode_horizontal_video_tab;
            } else if (pubMode == 2) {
                strId = R.string.login_pub_mode_vertical_video_tab;
            } else {
                strId = R.string.login_pub_mode_video_doc_tab;
            }
        }
        tvPubMode.setText(strId);
        tvHardEncode.setText(hardEncode ? R.string.gl_hard_encode_abbr : R.string.gl_soft_encode_abbr);

        // Quality 0 is labelled super high, 1 (the default) high, and any other value normal.
        int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
        if (0 == quality) {
            tvVideoLevle.setText(R.string.login_video_super_high_level);
        } else if (1 == quality) {
            tvVideoLevle.setText(R.string.login_video_high_level);
        } else {
            tvVideoLevle.setText(R.string.login_video_nor_level);
        }
    }
}
