/*
 * Per-user praise count record with the same fields as MedalPraiseCount, under its own type.
 */
package com.gensee.holder.medalpraise.praise;

import com.gensee.holder.medalpraise.MedalPraiseCount;

public class PraiseCount extends MedalPraiseCount {
    public PraiseCount(String name, int count, long id) {
        super(name, count, id);
    }
}
