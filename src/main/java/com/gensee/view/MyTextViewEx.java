/*
 * Turns a chat string into spans. For each expression key that SpanResource knows, every
 * occurrence in the text is covered by an ImageSpan of that key's drawable, sized to the line
 * height. A null string clears the view.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.rtlib.ChatResource;

/**
 * A TextView for chat lines: the expression keys in the text are drawn as their pictures, at
 * the height of a line.
 */
public class MyTextViewEx extends TextView {

    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichText(String rich) {
        if (rich == null) {
            setText("");
            return;
        }
        ChatResource.initChatResource(getContext().getApplicationContext());
        SpannableStringBuilder builder = new SpannableStringBuilder(rich);
        // Line height depends on the current text size, so set the size before calling
        // setRichText.
        int size = getLineHeight();
        for (String key : SpanResource.getBrowMap(getContext()).keySet()) {
            Integer resId = SpanResource.getBrowResId(key);
            // Keys with no drawable id are skipped and stay as plain text.
            if (resId == null) {
                continue;
            }
            int index = rich.indexOf(key);
            while (index >= 0) {
                // Each occurrence gets its own drawable from getDrawable, with bounds set to a
                // square of line height.
                Drawable drawable = getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes after the match, so overlapping occurrences are not spanned
                // twice; for example, a four-character key appearing twice in a row matches at 0
                // and 4.
                index = rich.indexOf(key, index + key.length());
            }
        }
        setText(builder);
    }
}
