package com.gensee.holder;

import android.view.View;

import com.gensee.util.AnimationUtils;

/**
 * Share panel of the landscape video room; it slides in from the right.
 */
public class PureNewShareHolder extends NewShareHolder {

    public PureNewShareHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        if (isShow) {
            AnimationUtils.enterRight2LeftWithAll(rootView);
        } else {
            AnimationUtils.enterLeft2Right(rootView);
        }
    }
}
