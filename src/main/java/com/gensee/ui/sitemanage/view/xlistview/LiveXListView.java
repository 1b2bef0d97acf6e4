/*
 * A plain ListView subclass that adds no behaviour; both constructors only pass their arguments on
 * to ListView.
 */
package com.gensee.ui.sitemanage.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the site management screens.
 */
public class LiveXListView extends ListView {

    public LiveXListView(Context context) {
        super(context);
    }

    public LiveXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
