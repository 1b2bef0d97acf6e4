/*
 * Adds an emoji panel to the chat input bar. The panel is a ViewPager of grid pages built from the
 * emoji map in SpanResource, with a row of page-indicator dots above it. The emoji icon toggles
 * the panel against the soft keyboard, and keyboard show and hide callbacks keep the two from
 * appearing together. Grid taps come back through selectAvatar, which inserts the emoji key as
 * text. initAvatar must run before any toggle or hide method, because those methods use the panel
 * layout it looks up.
 */
package com.gensee.holder.bottom;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.InputBottomHolder;
import com.gensee.rtlib.ChatResource;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 输入底部处理类
 */
public class QcInputBottomHolder extends InputBottomHolder
        implements ViewPager.OnPageChangeListener, GridViewAvatarAdapter.SelectAvatarInterface {

    /** 表情*/
    private LinearLayout mLinearLayoutCourse;
    /** 页面指示图*/
    private List<ImageView> mListImageViewExp;
    /** 表情*/
    private GridViewAvatarAdapter mGridViewAvatarAdapter;
    /** 表情*/
    private ViewPager mViewPage;
    /** 表情*/
    private ChatViewPageAdapter mChatViewPageAdapter;
    /** 表情*/
    private List<LinearLayout> mListLinearLayoutExp;
    /**表情网格*/
    private GridView mGridViewlayout;
    /**页数*/
    private int mPageExpresion;
    /**表情布局*/
    private LinearLayout mLinearLayoutExpLin;
    /**每页表情数量*/
    public static final int MEXPRESSIONNUM = 18;

    public QcInputBottomHolder(View rootView, Object value) {
        super(rootView, value);

    }

    /**
     * Page changes are ignored, so the indicator dots keep the backgrounds set in initAvatar.
     */
    @Override
    public void onPageSelected(int index) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * The grid adapter calls this when an emoji is tapped; the drawable is ignored and only the
     * key string goes to insertValue.
     */
    @Override
    public void selectAvatar(String sAvatar, Drawable drawable) {
        insertValue(sAvatar);
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first, then the emoji icon id toggles the panel.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_avatar_iv:
                selectAvatar();
                break;
            default:
                break;
        }
    }

    protected void selectAvatar() {
        // The selected state of the icon records whether the panel should be open.
        ivAvatar.setSelected(!ivAvatar.isSelected());

        if (ivAvatar.isSelected()) {
            // Closing the keyboard makes room for the panel.
            hideKeyBoard();
        }

        // 0：键盘隐藏
        if (keyBoradStatus == 0) {
            // While the keyboard is still up, the panel stays hidden; keyBoardShow(false) reveals
            // it once the keyboard has closed.
            mLinearLayoutExpLin.setVisibility(ivAvatar.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void emotionPanel(boolean bVisible) {
        mLinearLayoutExpLin.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void keyBoardShow(boolean bVisible) {
        if (bVisible) {
            // A keyboard that opens takes over from the panel, so the icon is deselected and the
            // panel hidden.
            if (ivAvatar.isSelected()) {
                ivAvatar.setSelected(false);
                mLinearLayoutExpLin.setVisibility(View.GONE);
            }
        } else {
            // When the keyboard closes, the panel returns only if the icon is still selected.
            mLinearLayoutExpLin.setVisibility(ivAvatar.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 表情设置
     */
    protected void initAvatar(View view) {
        ChatResource.initChatResource(getContext().getApplicationContext());
        mListImageViewExp = new ArrayList<ImageView>();
        List<View> mListGridView = new ArrayList<View>();
        mListLinearLayoutExp = new ArrayList<LinearLayout>();

        mLinearLayoutExpLin = (LinearLayout) view.findViewById(R.id.viewpageexpressionlinear);
        // The page count rounds up: 40 emoji gives 40 % 18 = 4, so 40 / 18 + 1 = 3 pages. An empty
        // map gives 0 pages, and the loop below then builds nothing.
        int mSumExpresion = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        if(mSumExpresion % MEXPRESSIONNUM == 0){
            mPageExpresion = mSumExpresion / MEXPRESSIONNUM;
        }else{
            mPageExpresion = mSumExpresion / MEXPRESSIONNUM + 1;
        }
        mLinearLayoutCourse = (LinearLayout) view.findViewById(R.id.chatexpressaddimg);
        // The loop builds twice as many grid pages as there are pages of emoji, but only the first
        // pass adds indicator dots. The first dot is drawn focused.
        for (int i = 0; i < mPageExpresion * 2; i++) {
            View mGridViewLayoutExp = LayoutInflater.from(getContext()).inflate(R.layout.chat_gridview_expression_layout, null);
            if (i < mPageExpresion) {
                ImageView mImageView = new ImageView(getContext());
                if (i == 0)
                    mImageView.setBackgroundResource(R.drawable.chat_viewpage_fource);
                else
                    mImageView.setBackgroundResource(R.drawable.chat_viewpage_unfource);
                LinearLayout.LayoutParams mPlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mPlayout.setMargins(0, 10, 10, 10);
                mImageView.setLayoutParams(mPlayout);
                mLinearLayoutCourse.addView(mImageView);
                mListImageViewExp.add(mImageView);
            }
            int index = i % mPageExpresion;
            // With 3 pages, i = 4 gives index 1. That adapter gets start offset 18 and a remaining
            // count of 40 - 18 = 22, so the second half of the pages repeats the first half.
            mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), this, index * MEXPRESSIONNUM, mSumExpresion - index * MEXPRESSIONNUM);
            mGridViewlayout = (GridView) mGridViewLayoutExp.findViewById(R.id.allexpressionGrid);
            mGridViewlayout.setAdapter(mGridViewAvatarAdapter);
            mListGridView.add(mGridViewLayoutExp);
            LinearLayout mLExpressionLinearlayout = (LinearLayout) view.findViewById(R.id.expr_tran_linearlayout);
            mListLinearLayoutExp.add(mLExpressionLinearlayout);
        }
        mChatViewPageAdapter = new ChatViewPageAdapter(mListGridView);
        mViewPage = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        // The start position is far from zero and is a multiple of the page count, for example 6 *
        // 100 = 600.
        mViewPage.setCurrentItem(mListGridView.size() * 100);
        mViewPage.setOnPageChangeListener(this);

    }

    public void hide(){
        // The panel and the icon are reset before the parent hides, so a later keyboard close
        // cannot reopen the panel.
        ivAvatar.setSelected(false);
        mLinearLayoutExpLin.setVisibility(View.GONE);
        super.hide();
    }

}
