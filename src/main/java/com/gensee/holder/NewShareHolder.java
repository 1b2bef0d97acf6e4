package com.gensee.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

/**
 * Share panel filled into the given container. Without a subject it shares the room that is open;
 * with a subject and link (a live from the site's list) those become the shared room first.
 */
public class NewShareHolder extends BaseHolder {

    private static final int[] SHARE_IDS = {R.id.txtShareWX, R.id.txtShareFriend, R.id.txtShareQQ,
            R.id.txtShareSinaWB, R.id.txtShareCopy, R.id.txtShareCancel, R.id.share_blank_area};

    public NewShareHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public NewShareHolder(View rootView, Object value, String subject, String url) {
        super(rootView, value, subject, url);
    }

    @Override
    protected void initDatas(Object... objs) {
        if (objs.length >= 2) {
            GLiveSharePreferences.getIns().putSubject((String) objs[0]);
            GLiveSharePreferences.getIns().putShareAddr((String) objs[1]);
        }
    }

    @Override
    protected void initComp(Object value) {
        // The container is filled once; a later holder on the same container reuses the views.
        ViewGroup container = (ViewGroup) rootView;
        if (container.getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.share_layout, container, true);
        }
        for (int id : SHARE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txtShareWX) {
            GenseeUtils.shareWX(getContext());
        } else if (id == R.id.txtShareFriend) {
            GenseeUtils.shareWXFriend(getContext());
        } else if (id == R.id.txtShareQQ) {
            GenseeUtils.shareQQ(getContext());
        } else if (id == R.id.txtShareSinaWB) {
            GenseeUtils.shareSinaWeiboByActivity(getContext(), this);
        } else if (id == R.id.txtShareCopy) {
            GenseeUtils.shareCopy(getContext());
            GenseeToast.showToast(getContext(), getString(R.string.share_copied));
        }
        show(false);
    }
}
