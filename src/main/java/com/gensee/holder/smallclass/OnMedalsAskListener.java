/*
 * Callback that delivers an updated medal count for one user.
 */
package com.gensee.holder.smallclass;

import com.gensee.holder.medalpraise.medal.MedalCount;

public interface OnMedalsAskListener {
    void onNotifyMedalCount(MedalCount count);
}
