package com.gensee.holder.medalpraise.medal;

import com.gensee.holder.medalpraise.MedalPraiseCount;

/**
 * Separate type for medal counts. It adds nothing to MedalPraiseCount.
 */
public class MedalCount extends MedalPraiseCount {
    public MedalCount(String name, int count, long id) {
        super(name, count, id);
    }
}
