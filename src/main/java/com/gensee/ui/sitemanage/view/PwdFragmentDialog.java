/*
 * A dialog for entering a new numeric password, prefilled with the current one passed to
 * setPwdContent. Each edit shows or hides the clear icon and enables the confirm button only when
 * checkPwd accepts the text. Confirm hands the trimmed text to the DialogCall listener and then
 * dismisses, while cancel dismisses first and then notifies. mCurPwd is shared state: it seeds the
 * field when the views are created and is the value a new password must differ from.
 */
package com.gensee.ui.sitemanage.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.webcast.R;

public class PwdFragmentDialog extends DialogFragment {

    private EditText joinInputPasswordEdt;
    private ImageView joinInputPasswordIv;
    private ImageView ivCancel;
    private View tvLeftBtn;
    private View tvRightBtn;
    private Button createBtn;
    private LinearLayout joinPasswordLy;
    private TextView tv_errorTip;
    private DialogCall dialogCall;

    private String mCurPwd;

    @Override
    public void onResume() {
        super.onResume();
        // Sizing happens in onResume, once the dialog window exists. It gives the window a
        // transparent background and a fixed, centered size taken from dimension resources.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.gl_transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        windowParams.height = getResources().getDimensionPixelSize(R.dimen.gl_list_setting_pwd_heigt);
        windowParams.width = getResources().getDimensionPixelSize(R.dimen.gl_list_setting_pwd_width);
        window.setAttributes(windowParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_pwd, container);
        assignViews(root);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the two buttons close the dialog; a touch outside it is ignored.
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void assignViews(View root) {
        joinPasswordLy = (LinearLayout) root.findViewById(R.id.join_password_ly);
        joinInputPasswordEdt = (EditText) root.findViewById(R.id.join_input_password_edt);
        // A password stored before the views existed is written here, before the watcher is
        // attached, so this prefill neither shows the clear icon nor enables confirm.
        if(mCurPwd != null) {
            joinInputPasswordEdt.setText(mCurPwd);
        }
        joinInputPasswordIv = (ImageView) root.findViewById(R.id.join_input_password_iv);
        joinInputPasswordIv.setVisibility(View.GONE);
        joinInputPasswordIv.setOnClickListener(v -> joinInputPasswordEdt.setText(""));

        createBtn = (Button)root.findViewById(R.id.create_btn);

        tvLeftBtn = root.findViewById(R.id.tvLeftBtn);
        tvLeftBtn.setSelected(true);
        tvLeftBtn.setOnClickListener(v -> {
            dismiss();
            if(dialogCall!=null){
                dialogCall.cancel();
            }
        });
        tvRightBtn = root.findViewById(R.id.tvRightBtn);
        tvRightBtn.setOnClickListener(v -> {
            if (dialogCall != null) {
                dialogCall.back(joinInputPasswordEdt.getText().toString().trim());
            }
            dismiss();
        });
        // Confirm starts disabled, and only the watcher below can enable it.
        tvRightBtn.setEnabled(false);

        joinInputPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = s.toString();
                if ((pwd.length() > 0) && (joinInputPasswordIv.getVisibility() != View.VISIBLE)) {
                    joinInputPasswordIv.setVisibility(View.VISIBLE);
                } else if (pwd.length() <= 0) {
                    joinInputPasswordIv.setVisibility(View.GONE);
                }
                // Example with mCurPwd "654321": "12345" has too few digits and "654321" equals
                // the current value, so both disable confirm, while "123456" enables and selects
                // it.
                if (checkPwd(s.toString())){
                    tvRightBtn.setEnabled(true);
                    tvRightBtn.setSelected(true);
                } else {
                    tvRightBtn.setEnabled(false);
                    tvRightBtn.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setPwdContent(String pwd)
    {
        mCurPwd = pwd;
        if(joinInputPasswordEdt != null)
        {
            // Once the views exist, setText runs the watcher, and because the text now equals
            // mCurPwd, confirm is disabled.
            joinInputPasswordEdt.setText(pwd);
        }
    }

    public void setListener(DialogCall call) {
        dialogCall = call;
    }

    private boolean checkPwd(String pwd) {
        // Accepts only text made entirely of 6 to 8 ASCII digits that differs from mCurPwd. A null
        // mCurPwd never equals the text, so any valid number passes. Because no whitespace can
        // pass, the trim in the confirm handler leaves accepted text unchanged.
        return !"".equals(pwd) && !pwd.equals(mCurPwd) && pwd.matches("^\\d{6,8}$");
    }

    public interface DialogCall {
        void back(String pwd);
        void cancel();
    }
}
