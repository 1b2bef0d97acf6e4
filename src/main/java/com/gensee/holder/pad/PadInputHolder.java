package com.gensee.holder.pad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.rtlib.ChatResource;
import com.gensee.view.ResizeLayout;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The input of the pad's input dialog: a text field, the expression panel (chat only) and send.
 * Send hands the text to the InputListener and closes the dialog; closing with unsent text hands
 * that text back, so the next dialog starts with it.
 */
public class PadInputHolder extends BaseHolder implements ResizeLayout.OnResizeListener,
        GridViewAvatarAdapter.SelectAvatarInterface, DialogInterface.OnDismissListener {

    public interface InputListener {
        /**
         * text has the expressions as words; rich carries them as keys.
         */
        void onSendMsg(String text, String rich);

        void onRegainText(CharSequence text);
    }

    protected Dialog dialog;
    protected EditText edtInput;
    private View ivAvatar;
    private LinearLayout lyExpression;
    private InputListener inputListener;
    private boolean bChatInputMode = true;

    public PadInputHolder(ResizeLayout rootView, Dialog dialog) {
        super(rootView, dialog);
    }

    /**
     * For subclasses whose components need more than the dialog: objs reach initDatas first.
     */
    protected PadInputHolder(ResizeLayout rootView, Dialog dialog, Object... objs) {
        super(rootView, dialog, objs);
    }

    @Override
    protected void initComp(Object value) {
        dialog = (Dialog) value;
        dialog.setOnDismissListener(this);
        ((ResizeLayout) rootView).setOnResizeListener(this);
        edtInput = (EditText) findViewById(R.id.pad_input_edt);
        ChatResource.initChatResource(getContext().getApplicationContext());
        edtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ChatResource.getChatContextMax(getContext()))});
        ivAvatar = findViewById(R.id.pad_input_avatar_iv);
        ivAvatar.setOnClickListener(this);
        findViewById(R.id.pad_input_send_btn).setOnClickListener(this);
        // A tap above the input bar closes the dialog.
        findViewById(R.id.pad_input_blank).setOnClickListener(this);
        lyExpression = (LinearLayout) findViewById(R.id.viewpageexpressionlinear);
        initAvatar();
    }

    @Override
    protected void initData(Object value) {

    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setDefaultText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            edtInput.setText(text);
            edtInput.setSelection(edtInput.getText().length());
        }
    }

    /**
     * Chat takes expressions, questions take text only.
     */
    public void setIsChatInputMode(boolean isChatInputMode) {
        bChatInputMode = isChatInputMode;
        ivAvatar.setVisibility(isChatInputMode ? View.VISIBLE : View.GONE);
        edtInput.setHint(isChatInputMode ? R.string.pad_input_chat_hint : R.string.pad_input_qa_hint);
        if (!isChatInputMode) {
            ivAvatar.setSelected(false);
            lyExpression.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the expression panel; while it shows, the keyboard is down.
     */
    public void avatarOnclick() {
        if (!bChatInputMode) {
            return;
        }
        ivAvatar.setSelected(!ivAvatar.isSelected());
        if (ivAvatar.isSelected()) {
            showKeyBoard(false);
            lyExpression.setVisibility(View.VISIBLE);
        } else {
            lyExpression.setVisibility(View.GONE);
            showKeyBoard(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pad_input_avatar_iv) {
            avatarOnclick();
        } else if (id == R.id.pad_input_send_btn) {
            send();
        } else if (id == R.id.pad_input_blank) {
            dialog.dismiss();
        }
    }

    /**
     * Blank text is not sent. The field is cleared before the dialog closes, so nothing is handed
     * back. The rich text keeps the expression keys; the plain text has their words.
     */
    protected void send() {
        String text = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        edtInput.setText("");
        if (inputListener != null) {
            inputListener.onSendMsg(SpanResource.toPlainText(text), text);
        }
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        showKeyBoard(false);
        if (inputListener != null) {
            inputListener.onRegainText(edtInput.getText());
        }
    }

    /**
     * The dialog shrinks when the keyboard opens, which closes the expression panel, and grows
     * back when it closes, which shows the panel again if it is still chosen.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        if (oldh == 0 || h == oldh) {
            return;
        }
        final boolean bKeyBoardShow = h < oldh;
        post(new Runnable() {
            @Override
            public void run() {
                if (bKeyBoardShow) {
                    ivAvatar.setSelected(false);
                    lyExpression.setVisibility(View.GONE);
                } else {
                    lyExpression.setVisibility(ivAvatar.isSelected() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void selectAvatar(String sAvatar, Drawable drawable) {
        int start = Math.max(edtInput.getSelectionStart(), 0);
        edtInput.getText().insert(start, sAvatar);
    }

    private void showKeyBoard(boolean bShow) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (bShow) {
            edtInput.requestFocus();
            imm.showSoftInput(edtInput, 0);
        } else {
            imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
        }
    }

    /**
     * One grid page per QcInputBottomHolder.MEXPRESSIONNUM expressions, with one dot per page. The
     * pager swipes round without end, so each page is built twice: a page view is never needed at
     * two neighbouring positions at once.
     */
    private void initAvatar() {
        int sum = SpanResource.getBrowMap(getContext()).size();
        final int pages = (sum + QcInputBottomHolder.MEXPRESSIONNUM - 1) / QcInputBottomHolder.MEXPRESSIONNUM;
        final List<ImageView> dots = new ArrayList<ImageView>();
        List<View> gridViews = new ArrayList<View>();
        LinearLayout lyDots = (LinearLayout) findViewById(R.id.chatexpressaddimg);
        for (int i = 0; i < pages * 2; i++) {
            int index = i % pages;
            View page = LayoutInflater.from(getContext()).inflate(R.layout.chat_gridview_expression_layout, null);
            GridView gridView = (GridView) page.findViewById(R.id.allexpressionGrid);
            gridView.setAdapter(new GridViewAvatarAdapter(getContext(), this,
                    index * QcInputBottomHolder.MEXPRESSIONNUM, sum - index * QcInputBottomHolder.MEXPRESSIONNUM));
            gridViews.add(page);
            if (i < pages) {
                ImageView dot = new ImageView(getContext());
                dot.setBackgroundResource(i == 0 ? R.drawable.chat_viewpage_fource : R.drawable.chat_viewpage_unfource);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 10, 10);
                lyDots.addView(dot, params);
                dots.add(dot);
            }
        }
        if (pages == 0) {
            return;
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ChatViewPageAdapter(gridViews));
        viewPager.setCurrentItem(gridViews.size() * 100);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pages; i++) {
                    dots.get(i).setBackgroundResource(i == position % pages
                            ? R.drawable.chat_viewpage_fource : R.drawable.chat_viewpage_unfource);
                }
            }
        });
    }
}
