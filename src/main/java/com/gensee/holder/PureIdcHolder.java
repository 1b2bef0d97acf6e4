package com.gensee.holder;

import android.view.View;

import com.gensee.holder.more.MoreIdcHolder;

/**
 * IDC chooser of the landscape video room: the side panel of the more page, opened from the
 * network button.
 */
public class PureIdcHolder extends MoreIdcHolder {

    public PureIdcHolder(View rootView, Object data) {
        super(rootView, data);
    }
}
