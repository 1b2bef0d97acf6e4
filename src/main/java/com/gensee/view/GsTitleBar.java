/*
 * A title bar view that inflates its layout into itself and reads its title and right-hand text
 * from XML attributes. The right text is hidden when that attribute is absent. Back calls the
 * hosting Activity's onBackPressed, and the right button gets its handler from
 * setRightBtnClickListener.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.webcast.R;

/**
 * Title bar of the app's pages: back on the left (finishes the page), the title, and an optional
 * text button on the right. Title and right text come from the gs_title / gs_right_text attributes.
 */
public class GsTitleBar extends RelativeLayout {

    public TextView tvTitle;
    public TextView rightTv;

    public GsTitleBar(Context context) {
        this(context, null);
    }

    public GsTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gl_title_bar, this, true);
        tvTitle = (TextView) findViewById(R.id.gl_title_tv);
        rightTv = (TextView) findViewById(R.id.gl_title_right_tv);
        // A view's context can be a wrapper rather than the Activity itself; in that case back
        // does nothing.
        findViewById(R.id.gl_title_back_tv).setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GsTitleBar);
        tvTitle.setText(ta.getString(R.styleable.GsTitleBar_gs_title));
        String right = ta.getString(R.styleable.GsTitleBar_gs_right_text);
        // The TypedArray is recycled once both strings are read, as the platform requires.
        ta.recycle();
        rightTv.setText(right);
        // An attribute that is left out yields null and hides the right button.
        rightTv.setVisibility(right == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightBtnClickListener(final OnRightBtnClickListener listener) {
        // listener must not be null, since the lambda calls it without a check.
        rightTv.setOnClickListener(v -> listener.onRightBtnClick());
    }

    public interface OnRightBtnClickListener {
        void onRightBtnClick();
    }
}
