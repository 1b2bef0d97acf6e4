/*
 * Second join step, which collects a display name and, when required, a password. Subject,
 * watchword flag, domain, number, webcastId and serviceType all come from the hosting activity's
 * Intent extras. The password row is shown and required only when the "watchword" extra is true.
 * join() builds a JoinParams with joinType 1 and hands it to the inherited join object. The
 * join(String) and onError callbacks restore the button and hide the loading tip on the UI thread,
 * and error code 4 is shown as a password problem.
 */
package com.gensee.holder.join;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.Random;

public class WatchWordHolder extends JoinHolder implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView tvTitle;
    private Button btnCommit;
    private RelativeLayout relTip;
    private TextView tvTip;
    private ImageView ivBack;
    private LinearLayout lyInputName;
    private LinearLayout lyInputPass;
    private ImageView ivNameClear;
    private ImageView ivPassClear;
    private EditText edtName;
    private EditText edtPassword;
    private LinearLayout lyPass;

    public WatchWordHolder(View view) {
        super(view);
        tvTitle = view.findViewById(R.id.join_watchword_title_tv);
        // The title is the "subject" extra passed to the activity.
        tvTitle.setText(getActivity().getIntent().getStringExtra("subject"));
        btnCommit = view.findViewById(R.id.join_btn);
        btnCommit.setOnClickListener(this);

        relTip = view.findViewById(R.id.rl_tip);

        tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setText(getActivity().getString(R.string.loading_data_tip));
        tvTip.setTextColor(getActivity().getResources().getColor(R.color.black));

        ivBack = view.findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        lyInputName = view.findViewById(R.id.join_input_name_ly);
        lyInputPass = view.findViewById(R.id.join_input_pass_ly);
        ivNameClear = view.findViewById(R.id.join_input_name_clear_iv);
        ivNameClear.setOnClickListener(this);
        ivNameClear.setVisibility(View.GONE);

        ivPassClear = view.findViewById(R.id.join_input_pass_clear_iv);
        ivPassClear.setVisibility(View.GONE);
        ivPassClear.setOnClickListener(this);

        edtName = view.findViewById(R.id.join_input_name_edt);
        edtName.setOnFocusChangeListener(this);
        // Pre-filled with a random name, so the button can be enabled without typing. The text
        // watcher is attached only afterwards, so this setText fires no callback.
        edtName.setText(getDefaultName());
        edtName.setSelection(edtName.getText().length());
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the error highlight set when the name was rejected.
                if (lyInputName.isSelected()) {
                    lyInputName.setSelected(false);
                }
                setIvClearStatus(edtName.isFocused(), ivNameClear, "".equals("" + charSequence));
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        edtPassword = view.findViewById(R.id.join_input_pwd_edt);
        edtPassword.setOnFocusChangeListener(this);
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the error highlight set by passError.
                if (lyInputPass.isSelected()) {
                    lyInputPass.setSelected(false);
                }
                setIvClearStatus(edtPassword.isFocused(), ivPassClear, "".equals("" + charSequence));
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        lyPass = view.findViewById(R.id.join_pass_ly);

        // Without the extra, the password row stays hidden and is not required.
        boolean bWatchWord = getActivity().getIntent().getBooleanExtra("watchword", false);
        if (bWatchWord) {
            lyPass.setVisibility(View.VISIBLE);
        } else {
            lyPass.setVisibility(View.GONE);
        }
        // Needed because the name was set before its watcher existed. These calls bring the button
        // and clear icon in line with the pre-filled name.
        checkCommitStatus();
        setIvClearStatus(edtName.isFocused(), ivNameClear, "".equals(edtName.getText().toString()));
    }


    private void checkCommitStatus() {
        boolean bWatchWord = getActivity().getIntent().getBooleanExtra("watchword", false);
        // The name is always required; the password is required only in watchword mode. Example:
        // with watchword false and the generated name present, the button is enabled even though
        // the password is empty.
        if ((bWatchWord && (edtName.getText().toString().isEmpty() || edtPassword.getText().toString().isEmpty())) || (!bWatchWord && edtName.getText().toString().isEmpty())) {
            btnCommit.getBackground().setAlpha(100);
            btnCommit.setEnabled(false);
        } else {
            btnCommit.getBackground().setAlpha(255);
            btnCommit.setEnabled(true);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (getActivity() != null) {
                    GenseeUtils.hideSoftInputmethod(getActivity());
                    getActivity().finish();
                }
                break;
            case R.id.join_btn:
                join();
                break;
            case R.id.join_input_name_clear_iv:
                edtName.setText("");
                break;
            case R.id.join_input_pass_clear_iv:
                edtPassword.setText("");
                break;
            default:
                break;

        }
    }


    /**
     * Does not touch the button: join() has not disabled it yet, and onError re-enables it before
     * calling here.
     */
    private void passError() {
        lyInputPass.setSelected(true);
        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.join_password_not_null), getString(R.string.i_known));
    }

    private void join() {
        // Trimming means a name of only spaces passes checkCommitStatus but is rejected below.
        String sUserName = edtName.getText().toString().trim();
        String sPassword = edtPassword.getText().toString().trim();

        if ("".equals(sUserName)) {
            lyInputName.setSelected(true);
            ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.join_username_not_null), getString(R.string.i_known));
            return;
        }

        boolean bWatchWord = getActivity().getIntent().getBooleanExtra("watchword", false);
        if (bWatchWord && "".equals(sPassword)) {
            passError();
            return;
        }

        // Disabled only after validation passes, so a rejected entry leaves the button usable.
        btnCommit.setEnabled(false);
        relTip.setVisibility(View.VISIBLE);

        String sDomain = getActivity().getIntent().getStringExtra("domain");
        String sWebcastId = getActivity().getIntent().getStringExtra("webcastId");
        JoinParams param = new JoinParams();
        param.setDomain(sDomain);
        param.setNumber(getActivity().getIntent().getStringExtra("number"));
        param.setLiveId(sWebcastId);
        param.setName(sUserName);
        param.setPwd(sPassword);
        param.setJoinType(1);
        // Uses 0 when the activity was started without a "serviceType" extra.
        param.setAppServiceType(getActivity().getIntent().getIntExtra("serviceType", 0));
        if (join != null) {
            join.initWithGensee(param, getActivity());
        }
        GenseeUtils.hideSoftInputmethod(getActivity());
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }


    @Override
    public void join(String lunachCode) {
        // Delegates first, then restores the button and hides the tip on the UI thread.
        super.join(lunachCode);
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
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relTip.setVisibility(View.GONE);
                    btnCommit.setEnabled(true);
                    // Error code 4 marks the password row; every other code goes to the inherited
                    // handler.
                    if (errorCode == 4) {
                        passError();
                    } else {
                        WatchWordHolder.super.onError(errorCode);
                    }
                }
            });

        }
    }

    private String getDefaultName() {
        StringBuilder str = new StringBuilder();
        Random random = new Random();
        // Appends eight random decimal digits one at a time, so leading zeros are kept. Example:
        // "M_04718263".
        for (int i = 0; i < 8; i++) {
            str.append(random.nextInt(10));
        }
        return "M_" + str;
    }
}
