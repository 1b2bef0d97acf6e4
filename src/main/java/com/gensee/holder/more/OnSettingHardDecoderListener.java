package com.gensee.holder.more;

/**
 * Told when the user switches hardware decoding on or off in the settings page.
 */
public interface OnSettingHardDecoderListener {
    void onSettingHardDecoder(boolean isHardDecode);
}
