/*
 * Screen holder for editing the selected entry's subject. The constructor loads the current
 * subject into the edit box. The text watcher enables the title bar's right button only when the
 * text is not empty and differs from that subject, and the button saves through saveSubject.
 * Message 403 closes the screen and hides the keyboard.
 */
package com.gensee.glive.manage.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.glive.manage.entity.LiveDetails;
import com.gensee.glive.manage.entity.Vod;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class SubjectSettingHolder extends BaseLiveVodSettingHolder {
    private EditText subjectEdt;
    GsTitleBar gsTitleBar;
    /**
     * Subject as loaded at construction; the save button stays disabled while the input equals it.
     */
    private String mCurSubjet;
    public SubjectSettingHolder(View view, Object object) {
        super(view, object);
        if (mBaseEntity != null) {
            if (mBaseEntity instanceof Vod) {
                mCurSubjet = ((Vod) mBaseEntity).getSubject();
            } else if (mBaseEntity instanceof LiveDetails) {
                mCurSubjet = ((LiveDetails) mBaseEntity).getSubject();
            }
            // Uses subjectEdt, so the view must already be bound by initComp at this point.
            subjectEdt.setText(mCurSubjet);
        }
        subjectEdt.requestFocus();
        // Repeated after setText so the cursor lands at the end of the loaded subject.
        subjectEdt.setSelection(subjectEdt.getText().length());
    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    protected void initComp(Object object) {
        subjectEdt = (EditText) findViewById(R.id.subject_edt);
        subjectEdt.requestFocus();
        subjectEdt.setSelection(subjectEdt.getText().length());
        gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
        gsTitleBar.tvTitle.setText(R.string.title_edit);
        checkRightBtnStatus(subjectEdt.getText().toString());
        gsTitleBar.setRightBtnClickListener(() -> {
                save();
        });
        subjectEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkRightBtnStatus(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void checkRightBtnStatus(String input) {
        // For example, with mCurSubjet "Demo", input "Demo" or "" disables the button, while "Demo
        // 2" enables it.
        boolean isSelected = !("".equals(input) || input.equals(mCurSubjet));
        gsTitleBar.rightTv.setSelected(isSelected);
        gsTitleBar.rightTv.setEnabled(isSelected);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMessage(int msgId, Object arg, Bundle bundle) {
        super.onMessage(msgId, arg, bundle);
        switch (msgId) {
            case 403:
                ((Activity)getContext()).finish();
                GenseeUtils.hideSoftInputmethod(getContext());
                break;
        }
    }

    private void save() {
        // 保存主题
        String subject = subjectEdt.getText().toString();
        // The text is passed through GenseeUtils.checkEmoji, and its result, not the raw input, is
        // what gets saved.
        subject = GenseeUtils.checkEmoji(subject);
        saveSubject(subject);
    }
}
