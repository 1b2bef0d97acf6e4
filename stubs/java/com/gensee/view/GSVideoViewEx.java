// Stand-in for the SDK's soft-decoded video view (a renderer host); see the class comment.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the SDK's soft-decoded video view of the small-class grid (a renderer host). It
 * draws like GSVideoView; the grid tells it apart from the hard-decoding view by its type.
 */
public class GSVideoViewEx extends GSVideoView {

    public GSVideoViewEx(Context context) {
        super(context);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
