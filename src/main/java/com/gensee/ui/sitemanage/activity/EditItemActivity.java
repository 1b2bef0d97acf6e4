/*
 * Shows the edit-item screen. The layout is inflated here so the same root view can be handed to
 * EditItemHolder, and each onResume is forwarded to the holder.
 */
package com.gensee.ui.sitemanage.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.sitemanage.holder.EditItemHolder;
import com.gensee.webcast.R;

public class EditItemActivity extends BaseActivity{

    private EditItemHolder mEditItemHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar( -1);
        View toEdit = LayoutInflater.from(this).inflate(R.layout.activity_edit_item, null);
        setContentView(toEdit);
        mEditItemHolder = new EditItemHolder(toEdit,null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The holder is created in onCreate; the null check keeps onResume from failing if it is
        // absent.
        if(mEditItemHolder != null){
            mEditItemHolder.onResume();
        }
    }


}
