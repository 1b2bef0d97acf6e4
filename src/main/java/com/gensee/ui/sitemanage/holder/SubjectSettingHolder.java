/*
 * Edits the selected item's subject. initComp wires the text field and the title bar's right
 * button. The button stays disabled while the text is empty or equal to the current subject. The
 * constructor loads the current subject into the field and places the cursor at the end. Tapping
 * the button runs the text through GenseeUtils.checkEmoji and saves it with saveSubject.
 */
package com.gensee.ui.sitemanage.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.ui.sitemanage.entity.LiveDetails;
import com.gensee.ui.sitemanage.entity.Vod;
import com.gensee.webcast.R;

public class SubjectSettingHolder extends BaseLiveVodSettingHolder {
    private EditText subjectEdt;
    GsTitleBar gsTitleBar;
    private String mCurSubjet;

    public SubjectSettingHolder(View view, Object obj) {
        super(view, obj);
        // Setting the text fires onTextChanged, which checks the button again now that mCurSubjet
        // is known. For example, loading "Demo" leaves the button disabled until the text differs.
        if (mBaseEntity != null) {
            if (mBaseEntity instanceof Vod) {
                mCurSubjet = ((Vod) mBaseEntity).getSubject();
            } else if (mBaseEntity instanceof LiveDetails) {
                mCurSubjet = ((LiveDetails) mBaseEntity).getSubject();
            }
            subjectEdt.setText(mCurSubjet);
        }
        subjectEdt.requestFocus();
        subjectEdt.setSelection(subjectEdt.getText().length());
    }

    @Override
    protected void initComp(Object obj) {
        subjectEdt = (EditText) findViewById(R.id.subject_edt);
        subjectEdt.requestFocus();
        subjectEdt.setSelection(subjectEdt.getText().length());
        gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
        gsTitleBar.tvTitle.setText(R.string.title_edit);
        checkRightBtnStatus(subjectEdt.getText().toString());
        gsTitleBar.setRightBtnClickListener(() -> save());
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

    private void checkRightBtnStatus(String textStr) {
        // Example: with the current subject "Demo", both "" and "Demo" disable the button, while
        // "Demo2" enables it and marks it selected.
        boolean flag = !textStr.equals("") && !textStr.equals(mCurSubjet);
        gsTitleBar.rightTv.setSelected(flag);
        gsTitleBar.rightTv.setEnabled(flag);
    }

    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        // 403 is the message ExitHolder sends after logout; this screen closes and hides the soft
        // keyboard.
        if (what == 403) {
            ((Activity) getContext()).finish();
            GenseeUtils.hideSoftInputmethod(getContext());
        }

    }

    private void save() {
        // The saved subject is the checkEmoji result, not the raw field text.
        String newSubjectStr = GenseeUtils.checkEmoji(subjectEdt.getText().toString());
        saveSubject(newSubjectStr);


    }


    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {

    }
}
