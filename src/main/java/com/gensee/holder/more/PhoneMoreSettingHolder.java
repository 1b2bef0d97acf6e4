package com.gensee.holder.more;

import android.view.View;

import com.gensee.util.AnimationUtils;
import com.gensee.webcast.R;

/**
 * Phone version of the settings page: the same two toggles, sliding in from the right over the
 * room, with a back button that closes it.
 */
public class PhoneMoreSettingHolder extends MoreSettingHoler {

    public PhoneMoreSettingHolder(View rootView, Object onSettingHardDecoderListener) {
        super(rootView, onSettingHardDecoderListener);
    }

    @Override
    protected void initComp(Object listener) {
        super.initComp(listener);
        findViewById(R.id.more_setting_back_iv).setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_setting_back_iv) {
            show(false);
        } else {
            super.onClick(v);
        }
    }
}
