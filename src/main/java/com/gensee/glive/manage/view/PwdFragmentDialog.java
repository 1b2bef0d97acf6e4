/*
 * Shows a centered, fixed-size password dialog with a text field, a clear icon and left and right
 * buttons. setPwdContent stores the current password in mCurPwd, and assignViews fills the field
 * with it once the view exists. The right button becomes enabled only while checkPwd accepts the
 * text: it must be 6 to 8 digits and differ from mCurPwd. The left button closes the dialog and
 * calls DialogCall.cancel. The right button passes the trimmed text to DialogCall.back and then
 * closes the dialog.
 */
package com.gensee.glive.manage.view;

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

/**
 * 密码输入对话框
 *
 */
public class PwdFragmentDialog extends DialogFragment {

    private LinearLayout joinPasswordLy;
    private EditText joinInputPasswordEdt;
    private View tvLeftBtn;
    private View tvRightBtn;
    private TextView tv_errorTip;
    private Button createBtn;
    private DialogCall dialogCall;
    private ImageView ivCancel;
    private ImageView joinInputPasswordIv;

    /**
     * Holds the password to prefill and compare against, and may be set before or after the view
     * is created.
     */
    private String mCurPwd;

    public interface DialogCall{
        void cancel();
        void back(String pwd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size comes from dimension resources and is applied in onResume, when
        // getDialog() has a window whose attributes can be changed.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.list_setting_pwd_heigt);
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.list_setting_pwd_width);
        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pwd, container);
        assignViews(view);
        // A window feature has to be requested before the dialog's content is set, and
        // DialogFragment sets the content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * 初始化View
     */
    private void assignViews(View view) {
        joinPasswordLy = (LinearLayout) view.findViewById(R.id.join_password_ly);
        joinInputPasswordEdt = (EditText) view.findViewById(R.id.join_input_password_edt);
        // The field is filled before the text watcher is added below, so prefilled text neither
        // shows the clear icon nor enables the right button until the user edits it.
        if (mCurPwd != null) {
            joinInputPasswordEdt.setText(mCurPwd);
        }
        joinInputPasswordIv = (ImageView) view.findViewById(R.id.join_input_password_iv);
        joinInputPasswordIv.setVisibility(View.GONE);
        joinInputPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinInputPasswordEdt.setText("");

            }
        });
        createBtn = (Button) view.findViewById(R.id.create_btn);
        tvLeftBtn = view.findViewById(R.id.tvLeftBtn);
        tvLeftBtn.setSelected(true);
        tvLeftBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first, and cancel is called after that.
                if (dialogCall != null){
                    dialogCall.cancel();
                }
            }
        });
        tvRightBtn = view.findViewById(R.id.tvRightBtn);
        tvRightBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (dialogCall != null){
                    // checkPwd only enables this button for text that is all digits, so trim()
                    // leaves the text as it is whenever a click gets this far.
                    dialogCall.back(joinInputPasswordEdt.getText().toString().trim());
                }
                dismiss();
            }
        });
        // The button stays disabled until a text change passes checkPwd.
        tvRightBtn.setEnabled(false);

        joinInputPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    if (joinInputPasswordIv.getVisibility() != View.VISIBLE) {
                        joinInputPasswordIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (s.toString().length() <= 0) {
                        joinInputPasswordIv.setVisibility(View.GONE);
                    }
                }
                // Enabled and selected are kept in step, so the selected look shows whether the
                // text can be submitted.
                if (checkPwd(s.toString())){
                    tvRightBtn.setEnabled(true);
                    tvRightBtn.setSelected(true);
                }else{
                    tvRightBtn.setEnabled(false);
                    tvRightBtn.setSelected(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * If the view already exists, the text is set directly and the watcher checks it again;
     * otherwise assignViews applies it later.
     */
    public void setPwdContent(String pwd){
        mCurPwd = pwd;
        if (joinInputPasswordEdt != null){
            joinInputPasswordEdt.setText(mCurPwd);
        }
    }

    public void setListener(DialogCall dialogCall){
        this.dialogCall = dialogCall;
    }

    /**
     * With mCurPwd "123456": "12345" gives false because it is too short, "123456" gives false
     * because it equals mCurPwd, "1234567" gives true, and "12a4567" gives false because it is not
     * all digits.
     */
    private boolean checkPwd(String pwd){
        if ("".equals(pwd) || pwd.equals(mCurPwd)){
            return false;
        }
        return pwd.matches("^\\d{6,8}$");
    }

}
