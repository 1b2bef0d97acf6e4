/*
 * Runs an in-class quiz card inside rootView, first as an answer panel and then as a result panel.
 * CardImpl calls the public listener methods, and each one passes its work to post, which runs the
 * matching private handler. cardPublish builds either lettered option buttons or a two-button
 * judgment pair, and clicks fill selectItemList with item ids. commit sends those ids through
 * RTLive and sets bSubmitted. cardResultPublish then reads selectItemList and bSubmitted to show
 * this user's answer next to the counts, the correct options and a right-or-wrong tip, so a
 * round's state carries over from publish to result.
 */
package com.gensee.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.card.Card;
import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.card.impl.CardImpl;
import com.gensee.view.VoteProgressBar;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener { // 随堂测holder
    private CardImpl cardImpl;
    private TextView tvCardExpand;
    private ImageView ivClose;
    private ImageView ivSojin;
    // 发布组件
    private LinearLayout lyCardPublish;
    private LinearLayout lyCardPublishOption;
    private Button btnCardCommit;
    private List<Integer> selectItemList;
    private boolean bSubmitted;
    private Card mCard;

    // 结果发布
    private LinearLayout lyCardResult;
    private LinearLayout lyCardResultOptions;
    private TextView tvCardResultTeach;
    private ImageView ivCardResultTeach;
    private LinearLayout lyCardResultTeach;
    private TextView tvCardResultMy;
    private ImageView ivCardResultMy;
    private TextView tvCardAllSubmitted;
    private ImageView ivCardResultCount;
    private TextView tvCardResultTip;
    private LinearLayout lyCareResultTip;

    /**
     * value must be a CardImpl, or the cast throws ClassCastException. The holder registers itself
     * as that CardImpl's listener, so every publish, end and result callback reaches this
     * instance.
     */
    public CardHolder(View rootView, Object value) {
        super(rootView, value);
        cardImpl = (CardImpl) value;
        cardImpl.setOnCardHolderListener(this);
        selectItemList = new ArrayList<Integer>();
    }

    /**
     * tvCardExpand is optional and comes from outside the panel. Clicking it hides the button and
     * shows rootView again. Every other use checks it for null, so a holder without it still
     * works, but a panel that was tucked away with sojin then cannot be reopened.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;

        if (this.tvCardExpand != null) {
            tvCardExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CardHolder.this.tvCardExpand.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_page_suojin_iv: // 点击缩进
                sojin();
                break;

            case R.id.card_page_close_iv: // 点击x
                close();
                break;

            case R.id.card_publish_commit_btn: // 点击提交
                commit();
                break;
        }
    }

    /**
     * Unlike close, this leaves the expand button showing, so the user can bring the current round
     * back while it is still running.
     */
    private void sojin() {
        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.VISIBLE);
        }
        close();
    }

    /**
     * Only hides the root. The selection, bSubmitted and mCard are kept, so reopening shows the
     * same state.
     */
    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object obj) {

    }

    /**
     * Both view groups live under rootView and are never torn down. cardPublish and
     * cardResultPublish only switch which group is visible and refill the options container inside
     * it.
     */
    @Override
    protected void initComp(Object obj) {
        ivClose = (ImageView) findViewById(R.id.card_page_close_iv);
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(R.id.card_page_suojin_iv);
        ivSojin.setOnClickListener(this);

        // 发布的随堂测
        lyCardPublish = (LinearLayout) findViewById(R.id.card_publish_ly);
        lyCardPublishOption = (LinearLayout) findViewById(R.id.card_publish_option_ly);
        btnCardCommit = (Button) findViewById(R.id.card_publish_commit_btn);
        btnCardCommit.setOnClickListener(this);


        // 结果
        lyCardResult = (LinearLayout) findViewById(R.id.card_result_publish_ly);
        lyCardResultOptions = (LinearLayout) findViewById(R.id.card_result_publish_options_ly);
        tvCardResultTeach = (TextView) findViewById(R.id.card_result_publish_teach_tv);
        ivCardResultTeach = (ImageView) findViewById(R.id.card_result_publish_teach_iv);
        lyCardResultTeach = (LinearLayout) findViewById(R.id.card_result_publish_teach_ly);
        tvCardResultMy = (TextView) findViewById(R.id.card_result_publish_my_tv);
        ivCardResultMy = (ImageView) findViewById(R.id.card_result_publish_my_iv);
        tvCardAllSubmitted = (TextView) findViewById(R.id.card_result_publish_total_tv);
        ivCardResultCount = (ImageView) findViewById(R.id.card_result_publish_bottom_iv);
        tvCardResultTip = (TextView) findViewById(R.id.card_result_publish_bottom_tv);
        lyCareResultTip = (LinearLayout) findViewById(R.id.card_result_publish_bottom_tip_ly);
    }

    /**
     * 点击随堂测提交按钮
     */
    private void commit() {
        // Copies the selection in the order it was picked. The list is not cleared here, so the
        // later result view can still show this user's answer; only cardPublish, or a result for
        // a round never submitted, clears it.
        int[] nAnswerIds = new int[selectItemList.size()];
        int i = 0;

        for (int nItem : selectItemList) {
            nAnswerIds[i] = nItem;
            i++;
        }

        // An empty answer can't reach this call from the button, because checkCommitStatus keeps
        // the button disabled while selectItemList is empty.
        RTLive.getIns().cardSubmit(nAnswerIds);
        // cardResultPublish reads this flag to decide whether the selection still counts as this
        // user's answer.
        bSubmitted = true;

        close();
    }

    /**
     * 随堂测选择按钮使用情况
     *
     * @param itemId
     */
    private void cardOptionsSelect(int itemId) {
        // Does nothing until cardPublish has stored a card. Type 1 keeps a single id and replaces
        // it on each click. Other types toggle membership and keep click order: clicking 3, then
        // 1, then 3 leaves [1].
        if (mCard != null) {
            int nCount = lyCardPublishOption.getChildCount();
            if (1 == mCard.getType()) {
                selectItemList.clear();
                selectItemList.add(itemId);
            } else {
                if (selectItemList.contains(itemId)) {
                    selectItemList.remove(Integer.valueOf(itemId));
                } else {
                    selectItemList.add(itemId);
                }
            }
            // Rebuilds every option's selected state from the list. This is what clears the
            // previous button in single-choice mode.
            for (int i = 0; i < nCount; i++) {
                TextView tv = (TextView) lyCardPublishOption.getChildAt(i);
                // The tag is the Integer boxed from setTag(itemId), so contains matches it by
                // value.
                if (selectItemList.contains(tv.getTag())) {
                    tv.setSelected(true);
                } else {
                    tv.setSelected(false);
                }
            }
            checkCommitStatus();
        }
    }


    /**
     * 随堂测结束
     */
    private void cardEnd() {
        // Hides the expand button as well as the panel, so once a round ends the user has no way
        // to reopen it.
        close();

        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }
    }

    /**
     * 检测提交按钮是否可用
     */
    private void checkCommitStatus() {
        // The background alpha 100 out of 255 dims the button while it is disabled.
        if (selectItemList.isEmpty()) {
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    /**
     * 随堂测发布
     *
     * @param card 发布随堂测
     */
    private void cardPublish(Card card) {
        // Clears the previous round's answer and flag before anything is built, so a stale
        // selection can't be submitted or counted in the next result.
        selectItemList.clear();
        bSubmitted = false;
        // Called after the clear, so every round starts with the commit button disabled.
        checkCommitStatus();
        mCard = card;
        rootView.bringToFront();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);

        // While answering, only the sojin button is offered. The close button is shown only on the
        // result panel.
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);
        // Removes the previous round's option views; without this, new options would be appended
        // after the old ones.
        lyCardPublishOption.removeAllViews();
        // 创建选项
        int[] ids = card.getItemIds();
        final int nSize = card.getItemIds().length;
        // A type-1 card with exactly two items becomes a judgment pair. The first item id is
        // tagged on the confirm button and the second on the error button.
        if (1 == card.getType() && nSize == 2) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.card_single_judgment_layout, null);
            final TextView tvSuccess = (TextView) view.findViewById(R.id.card_judgment_sure_tv);
            final TextView tvError = (TextView) view.findViewById(R.id.card_judgment_error_tv);
            final int itemId = ids[0];
            final int itemId1 = ids[1];
            tvSuccess.setTag(itemId);
            tvError.setTag(itemId1);

            // The two buttons act as a radio pair that can also be cleared. After any click,
            // selectItemList holds either nothing or the id of the one selected button.
            tvSuccess.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click here replaces the selection with this item's id, or empties it
                    // when the click deselects the button.
                    tvSuccess.setSelected(!tvSuccess.isSelected());
                    tvError.setSelected(false);
                    selectItemList.clear();
                    if (tvSuccess.isSelected()) {
                        selectItemList.add(itemId);
                    }
                    checkCommitStatus();
                }
            });

            tvError.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This reads the selection before toggling, while tvSuccess toggles first.
                    // Both orders produce the same selection.
                    selectItemList.clear();
                    if (!tvError.isSelected()) {
                        selectItemList.add(itemId1);
                    }

                    tvError.setSelected(!tvError.isSelected());
                    tvSuccess.setSelected(false);

                    checkCommitStatus();
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(view, lp);
        } else {
            // Labels come from position, not from item id. The third option gets 'A' + 2 = 'C',
            // while its tag still holds ids[2].
            int nValue = 'A';
            for (int i = 0, size = ids.length; i < size; i++) {
                final int itemId = ids[i];
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.card_publish_tv, null);

                tv.setBackgroundResource(1 == card.getType()
                        ? R.drawable.selector_card_single_iv : R.drawable.selector_card_multi_iv);
                tv.setTag(itemId);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setText(new StringBuilder(String.valueOf((char) (nValue + i))).toString());
                // Every option after the first gets a left margin, so the spacing appears only
                // between buttons.
                if (i > 0) {
                    lp.leftMargin = getContext().getResources()
                            .getDimensionPixelSize(R.dimen.card_page_publish_option_item);
                }
                lyCardPublishOption.addView(tv, lp);

                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(itemId);
                    }
                });
            }
        }
    }

    @Override
    public void onCardPublish(final Card card) {
        // The card is captured in a final variable, so the Runnable builds the panel from the card
        // this callback delivered.
        post(new Runnable() {

            @Override
            public void run() {
                cardPublish(card);
            }
        });
    }

    @Override
    public void onCardEnd() {
        // Goes through post like the other callbacks, so cardEnd is ordered with any publish or
        // result work already handed to post.
        post(new Runnable() {

            @Override
            public void run() {
                cardEnd();
            }
        });
    }

    @Override
    public void onCardResultPublish(final int type, final int totalSubmitted, final int[] itemSubmitted, final int[] itemOptions) {
        // The arrays are captured as they are; cardResultPublish indexes them without any length
        // checks.
        post(new Runnable() {

            @Override
            public void run() {
                cardResultPublish(type, totalSubmitted, itemSubmitted, itemOptions);
            }
        });
    }

    /**
     * 结果发布
     *
     * @param type           问题类型
     * @param totalSubmitted 总提交次数
     * @param itemSubmitted  每个选项提交次数
     * @param itemOptions    正确答案
     */
    private void cardResultPublish(int type, int totalSubmitted, int[] itemSubmitted, int[] itemOptions) {
        rootView.bringToFront();

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);

        if (null != tvCardExpand) {
            tvCardExpand.setVisibility(View.GONE);
        }

        final int nOptionsSize = itemOptions.length;
        int nValue = 'A';

        // 参与人数
        tvCardAllSubmitted.setText(String.format(getString(R.string.card_attent_count), totalSubmitted));
        // If this user never submitted, any ids they picked are dropped, so the "my answer" line
        // and the tip treat them as not answering.
        if (!bSubmitted) {
            selectItemList.clear();
        }
        final boolean bMyHaveResult = selectItemList.size() > 0;
        if (bMyHaveResult) {
            tvCardResultMy.setVisibility(View.VISIBLE);
            // 我的成绩
            if (type != 1 || nOptionsSize > 2) {
                ivCardResultMy.setVisibility(View.GONE);
                String mySuccess = "";
                // Ids map to letters as 'A' + id - 1 and keep selection order, so [3, 1] shows
                // "CA".
                for (int id : selectItemList) {
                    mySuccess = new StringBuilder(String.valueOf(mySuccess)).append(
                            (char) (nValue + id - 1)
                    ).toString();
                }
                tvCardResultMy.setText(new StringBuilder(String.valueOf(getString(R.string.card_result_publish_my))).append(" ").append(mySuccess).toString());
            } else {
                ivCardResultMy.setVisibility(View.VISIBLE);
                tvCardResultMy.setText(new StringBuilder(String.valueOf(getString(R.string.card_result_publish_my))).append(" ").toString());
                // The icon is selected when the first chosen id is 1, the id that maps to the
                // first option.
                ivCardResultMy.setSelected(selectItemList.get(0) == 1);
            }
        } else {
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        boolean bTeachHaveSuccess = false;
        // Any positive entry in itemOptions marks that option as correct. If none is positive, the
        // teacher's answer, the tip and the correct markers are all hidden.
        for (int success : itemOptions) {
            if (success > 0) {
                bTeachHaveSuccess = true;
                break;
            }
        }

        if (bTeachHaveSuccess) {
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);
            if (type != 1 || nOptionsSize > 2) {
                ivCardResultTeach.setVisibility(View.GONE);

                String teachSuccess = "";
                // Walks the options in order, so itemOptions [0, 1, 1] gives "BC".
                for (int i = 0; i < nOptionsSize; i++) {
                    int success = itemOptions[i];
                    if (success > 0) {
                        teachSuccess = new StringBuilder(String.valueOf(teachSuccess)).append((char) (nValue + i)).toString();
                    }
                }

                tvCardResultTeach.setText(new StringBuilder(String.valueOf(getString(R.string.card_result_publish_teach))).append(" ").append(teachSuccess).toString());
            } else {
                ivCardResultTeach.setVisibility(View.VISIBLE);
                tvCardResultTeach.setText(new StringBuilder(String.valueOf(getString(R.string.card_result_publish_teach))).append(" ").toString());
                // If both entries are positive, the second check runs last and leaves the icon
                // unselected.
                if (itemOptions[0] > 0) {
                    ivCardResultTeach.setSelected(true);
                }
                if (itemOptions[1] > 0) {
                    ivCardResultTeach.setSelected(false);
                }
            }

        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
            ivCardResultTeach.setVisibility(View.GONE);
        }

        lyCareResultTip.setVisibility(bTeachHaveSuccess ? View.VISIBLE : View.GONE);
        if (bTeachHaveSuccess) {
            int nSelectSize = selectItemList.size();
            boolean bTrue = true;
            // The answer is right only when the two sets match exactly: every chosen id is correct
            // and every correct option was chosen. With itemOptions [1, 0, 1], choosing [1, 3] is
            // right, while [1] or [1, 2] is wrong.
            if (nSelectSize > 0) {

                for (int selectId : selectItemList) {
                    // Each chosen id is used as id - 1 to index itemOptions, so the ids are
                    // expected to fall between 1 and nOptionsSize.
                    if (itemOptions[selectId - 1] < 1) {
                        bTrue = false;
                        break;
                    }
                }

                if (bTrue) {
                    for (int i = 0; i < nOptionsSize; i++) {
                        int success = itemOptions[i];
                        if (success > 0 && !selectItemList.contains(i + 1)) {
                            bTrue = false;
                            break;
                        }
                    }
                }
            } else {
                // An empty answer counts as wrong whenever correct options exist.
                bTrue = false;
            }


            ivCardResultCount.setSelected(bTrue);
            tvCardResultTip.setText(bTrue ? getString(R.string.card_result_success) : getString(R.string.vote_count_failure));
            tvCardResultTip.setTextColor(bTrue ? getContext().getResources().getColor(R.color.card_page_result_success)
                    : getContext().getResources().getColor(R.color.card_page_result_failure));
        }

        // The result rows are rebuilt from scratch each time, so a repeated result callback
        // replaces the rows instead of adding more.
        lyCardResultOptions.removeAllViews();
        for (int i = 0; i < nOptionsSize; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.card_result_publish_item_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                lp.topMargin = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.card_page_result_publish_item_top);
            }
            lyCardResultOptions.addView(view, lp);

            ImageView ivSuccess = (ImageView) view.findViewById(R.id.card_result_success_iv);
            if (bTeachHaveSuccess) {
                // INVISIBLE keeps the marker's space, so rows line up whether or not they are
                // correct. GONE is used only when there is no correct answer at all.
                ivSuccess.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                ivSuccess.setVisibility(View.GONE);
            }

            TextView tvOptions = (TextView) view.findViewById(R.id.card_result_options_tv);
            ImageView ivOptions = (ImageView) view.findViewById(R.id.card_result_options_iv);
            if (type != 1 || nOptionsSize > 2) {
                ivOptions.setVisibility(View.GONE);
                tvOptions.setVisibility(View.VISIBLE);
                tvOptions.setText(new StringBuilder(String.valueOf((char) (nValue + i))).toString());
            } else {
                ivOptions.setVisibility(View.VISIBLE);
                tvOptions.setVisibility(View.GONE);
                // In icon mode, the first row's icon is selected and the second row's is not.
                ivOptions.setSelected(i < 1);
            }

            VoteProgressBar pbOptions = (VoteProgressBar) view.findViewById(R.id.card_result_pb);
            // When nobody submitted, the max falls back to 100 so the bars show empty rather than
            // using a zero max.
            int nMax = totalSubmitted > 0 ? totalSubmitted : 100;
            pbOptions.setMax(nMax);
            pbOptions.setProgress(itemSubmitted[i]);

            TextView tvOptionCount = (TextView) view.findViewById(R.id.card_result_count_tv);
            // Integer division rounds down: 3 of 7 submissions gives 300 / 7 = 42, shown as "3
            // (42%)". A total of zero or less gives 0%.
            int nPersent = totalSubmitted <= 0 ? 0 : itemSubmitted[i] * 100 / totalSubmitted;
            tvOptionCount.setText(new StringBuilder(String.valueOf(itemSubmitted[i])).append(" ").append("(").append(nPersent).append("%)").toString());
        }
    }
}
