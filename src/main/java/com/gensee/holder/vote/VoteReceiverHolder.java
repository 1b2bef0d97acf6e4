/*
 * Shows one received vote group in a popup view: one block per question, answer rows the user can
 * pick or type into, a commit button, and after submitting a scored result line. VoteImpl delivers
 * each group through onPopVoteGroup, which resets the popup and rebuilds every row from the
 * group's questions. Clicks and typing write straight into the VoteAnswer and VoteQuestion
 * objects. notifyData then rebinds every row from that model, and check enables the commit button.
 * mVoteGroup and bVoteSubmmit are shared with the inner row holders, which read them each time
 * they bind.
 */
package com.gensee.holder.vote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.vote.impl.VoteImpl;
import com.gensee.room.RTRoom;
import com.gensee.taskret.OnTaskRet;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;
import com.gensee.webcast.R;

import java.util.List;

/**
 * Registers itself with VoteImpl in the constructor so that new vote groups reach onPopVoteGroup.
 */
public class VoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener {

    private TextView tvVoteName;
    private ImageView ivVoteClose;
    private Button btnVoteCommit;
    private LinearLayout lyVoteCommit;

    private LinearLayout lyVoteForce;
    private LinearLayout lyVoteOptions;

    private VoteGroup mVoteGroup;
    /**
     * Set true only when a submit has been scored with at least one answer marked correct. While
     * true, rebinding disables all inputs and shows the correct-answer markers. popVoteGroup
     * resets it for each new group.
     */
    private boolean bVoteSubmmit = false;

    private LinearLayout lyVoteCount;//提交投票结果显示
    private ImageView ivVoteCount;//提交投票结果显示
    private TextView tvVoteCount;//提交投票结果显示

    private VoteImpl voteImpl;
    private ScrollView mVoteScrollView;

    /**
     * value must be a VoteImpl, or the cast throws ClassCastException. This holder replaces
     * whatever receiver listener VoteImpl held before.
     */
    public VoteReceiverHolder(View rootView, Object value) {
        super(rootView, value);
        voteImpl = (VoteImpl) value;
        voteImpl.setOnVoteReceiverHolderListener(this);
    }

    /**
     * A null group leaves the commit button in its current state. Otherwise the group's haveAnswer
     * result decides whether the button is enabled.
     */
    private void check(VoteGroup mVoteGroup) {
        if (mVoteGroup != null) {
            checkCommitStatus(mVoteGroup.haveAnswer());
        }
    }

    /**
     * Alpha 100 out of 255 dims the button background so the disabled state is visible, and
     * setEnabled blocks the click.
     */
    private void checkCommitStatus(boolean bTrue) {
        if (!bTrue) {
            btnVoteCommit.getBackground().setAlpha(100);
            btnVoteCommit.setEnabled(false);
        } else {
            btnVoteCommit.getBackground().setAlpha(255);
            btnVoteCommit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vote_close_iv:
                close();
                break;

            case R.id.vote_commit_btn:
                commit();
                break;
        }
    }

    /**
     * Returns true as soon as any non-text question has an answer flagged correct; the labelled
     * break leaves both loops on the first hit. Row binding uses this to choose INVISIBLE or GONE
     * for the correct marker, so the rows stay aligned only when some marker can appear.
     */
    private boolean isHaveCorrected() {
        boolean bTrue = false;
        List<VoteQuestion> questionList = mVoteGroup.getM_questions();
        l:
        for (VoteQuestion voteQuestion : questionList) {
            if (!"text".equals(voteQuestion.getM_strType())) {
                List<VoteAnswer> answerList = voteQuestion.getM_answers();
                for (VoteAnswer voteAnswer : answerList) {
                    if (voteAnswer.isM_bCorrect()) {
                        bTrue = true;
                        break l;
                    }
                }
            }
        }
        return bTrue;
    }

    /**
     * Does nothing until a group is shown and VoteImpl is set. Hides the soft keyboard first so
     * the error dialog or result is not covered.
     */
    private void commit() {
        if (mVoteGroup == null || voteImpl == null) {
            return;
        }
        GenseeUtils.hideSoftInputmethod(getContext());
        // In a forced vote, the first unanswered question stops the submit. The heights of the
        // blocks before it are summed so the scroll lands on that question. Example: two answered
        // blocks of 300 and 250 px followed by an unanswered third give scrollTo(0, 550). This
        // works because child i of lyVoteOptions is question i's block, added in the same order by
        // processVoteOptions.
        if (mVoteGroup.isM_bForce()) {
            int nHeight = 0;
            List<VoteQuestion> questionList = mVoteGroup.getM_questions();
            for (int i = 0; i < questionList.size(); i++) {
                if (!questionList.get(i).haveAnswer()) {
                    ((BaseActivity) getContext()).showCancelErrMsg(getString(R.string.vote_please_dawan_all), getString(R.string.i_known));
                    mVoteScrollView.scrollTo(0, nHeight);
                    return;
                }
                View view = lyVoteOptions.getChildAt(i);
                if (view != null) {
                    nHeight += view.getHeight();
                }
            }
        }

        // If VoteImpl already reports this group as finished, no submit is sent and the result is
        // shown locally.
        if (voteImpl.isVoteFinish(mVoteGroup.getM_strId())) {
            summitSuccess();
        } else {
            // Both outcomes go through post before touching views. A failure only shows a toast
            // and leaves the form open, so the user can press commit again.
            RTRoom.getIns().getRoutine().voteSubmit(mVoteGroup, new OnTaskRet() {

                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    if (!ret) {
                        post(new Runnable() {

                            @Override
                            public void run() {
                                GenseeToast.showToast(getContext(), R.string.vote_comment_failure);
                            }
                        });
                    } else {
                        post(new Runnable() {

                            @Override
                            public void run() {
                                summitSuccess();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Scores the submission. A question counts only if it is not a text question and at least one
     * of its answers is flagged correct. It is right only when the chosen set equals the correct
     * set exactly. The percentage uses integer division: 3 scored questions with 2 right give 200
     * / 3 = 66, which falls in the middle tier. The tiers are under 60 for failure, 60 to 84 for
     * success, and 85 or more for good. With no scored question the popup simply closes.
     */
    private void summitSuccess() {
        ivVoteClose.setVisibility(View.VISIBLE);
        // The forced-vote notice is hidden and the close icon is shown, so a forced vote can be
        // dismissed once it has been submitted.
        lyVoteForce.setVisibility(View.GONE);
        int haveCorrectCount = 0;
        int manualCorrentCount = 0;
        for (VoteQuestion voteQuestion : mVoteGroup.getM_questions()) {
            if (!"text".equals(voteQuestion.getM_strType())) {
                boolean bTrue = false;
                List<VoteAnswer> answerList = voteQuestion.getM_answers();
                for (VoteAnswer voteAnswer : answerList) {
                    if (voteAnswer.isM_bCorrect()) {
                        haveCorrectCount++;
                        bTrue = true;
                        break;
                    }
                }
                if (bTrue) {
                    bTrue = true;
                    for (VoteAnswer voteAnswer : answerList) {
                        // && binds tighter than ||, so this condition is true when correct and
                        // chosen differ: a missed correct answer or an extra wrong choice.
                        if (voteAnswer.isM_bCorrect() && !voteAnswer.isM_bChoose()
                                || !voteAnswer.isM_bCorrect() && voteAnswer.isM_bChoose()) {
                            bTrue = false;
                            break;
                        }
                    }
                    if (bTrue) {
                        manualCorrentCount++;
                    }
                }
            }
        }
        if (haveCorrectCount > 0) {
            int percent = manualCorrentCount * 100 / haveCorrectCount;
            String percentTip;
            if (percent < 60) {
                percentTip = getString(R.string.vote_count_failure);
                ivVoteCount.setSelected(false);
            } else if (percent < 85) {
                percentTip = getString(R.string.vote_count_success);
                ivVoteCount.setSelected(true);
            } else {
                percentTip = getString(R.string.vote_count_good);
                ivVoteCount.setSelected(true);
            }
            // The commit bar is swapped for the result bar. The selected state of ivVoteCount
            // marks a pass (60 or more) against a fail.
            lyVoteCommit.setVisibility(View.GONE);
            lyVoteCount.setVisibility(View.VISIBLE);
            tvVoteCount.setText(percentTip);
            // Set before notifyData so that the rebinding pass disables every input and draws the
            // correct markers.
            bVoteSubmmit = true;
            notifyData();
        } else {
            close();
        }
    }

    /**
     * Hides the popup and asks VoteImpl to show the next queued group, if any.
     */
    private void close() {
        rootView.setVisibility(View.GONE);
        if (voteImpl != null) {
            voteImpl.popNextVoteGroup(true);
        }

    }

    @Override
    protected void initData(Object value) {
    }

    /**
     * Both the close icon and the commit button route to this holder's onClick.
     */
    @Override
    protected void initComp(Object value) {
        tvVoteName = (TextView) findViewById(R.id.vote_name_tv);
        ivVoteClose = (ImageView) findViewById(R.id.vote_close_iv);
        btnVoteCommit = (Button) findViewById(R.id.vote_commit_btn);
        lyVoteCommit = (LinearLayout) findViewById(R.id.vote_bottom_commit_ly);

        ivVoteClose.setOnClickListener(this);
        btnVoteCommit.setOnClickListener(this);


        lyVoteOptions = (LinearLayout) findViewById(R.id.vote_options_ly);
        lyVoteForce = (LinearLayout) findViewById(R.id.vote_force_ly);

        lyVoteCount = (LinearLayout) findViewById(R.id.vote_bottom_count_ly);
        ivVoteCount = (ImageView) findViewById(R.id.vote_count_iv);
        tvVoteCount = (TextView) findViewById(R.id.vote_count_tv);
        mVoteScrollView = (ScrollView) findViewById(R.id.vote_scrollview_sc);
    }

    /**
     * The parameter shadows the field. The work is passed through post and runs later in
     * popVoteGroup.
     */
    @Override
    public void onPopVoteGroup(final VoteGroup mVoteGroup) {
        post(new Runnable() {

            @Override
            public void run() {
                popVoteGroup(mVoteGroup);
            }
        });
    }

    /**
     * Starts with commit disabled until something is answered. Published or past-deadline groups
     * are read-only, so neither bottom bar is shown. An open forced vote hides the close icon and
     * shows the forced notice, so it can only be left by submitting.
     */
    private void popVoteGroup(VoteGroup mVoteGroup) {
        rootView.bringToFront();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        checkCommitStatus(false);
        this.mVoteGroup = mVoteGroup;

        if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.GONE);
        } else {
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.VISIBLE);
        }
        ivVoteClose.setVisibility(View.VISIBLE);
        lyVoteForce.setVisibility(!mVoteGroup.isM_bDeadline() && !mVoteGroup.isM_bPublishResult()
                && mVoteGroup.isM_bForce() ? View.VISIBLE : View.GONE);
        if (!mVoteGroup.isM_bDeadline() && !mVoteGroup.isM_bPublishResult() && mVoteGroup.isM_bForce()) {
            ivVoteClose.setVisibility(View.GONE);
        }

        bVoteSubmmit = false;
        tvVoteName.setText(mVoteGroup.getM_strText());
        processVoteOptions();
    }

    /**
     * Rebuilds the list from scratch. Each question gets a vertical wrapper holding its header row
     * followed by its answer rows. Text questions get exactly one row, bound with answer index 0.
     * Other types get one row per answer. Every wrapper after the first gets a top margin.
     */
    private void processVoteOptions() {
        if (mVoteGroup == null) {
            return;
        }
        int nSize = mVoteGroup.getM_questions().size();
        // 回收掉旧的view.
        lyVoteOptions.removeAllViews();

        for (int nQuestionIndex = 0; nQuestionIndex < nSize; nQuestionIndex++) {
            LinearLayout lyView = new LinearLayout(getContext());
            lyView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lyVoteOptions.addView(lyView, lp1);


            // The holder is stored as the view tag so notifyData can find and rebind it later.
            View groupView = LayoutInflater.from(getContext()).inflate(R.layout.vote_group_item_layout, null);
            VoteGroupHolder groupHolder = new VoteGroupHolder(groupView);
            VoteQuestion mVoteQuestion = mVoteGroup.getM_questions().get(nQuestionIndex);
            groupHolder.initValue(nQuestionIndex);

            // The answer count is read even for text questions but is only used in the non-text
            // branch.
            int nAnswerSize = mVoteQuestion.getM_answers().size();
            groupView.setTag(groupHolder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (nQuestionIndex > 0) {
                lp.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.vote_group_item_padding_top);
            }
            lyView.addView(groupView, lp);


            if ("text".equals(mVoteQuestion.getM_strType())) {
                View childView = LayoutInflater.from(getContext()).inflate(R.layout.vote_child_item_layout, null);
                VoteChildHolder childHolder = new VoteChildHolder(childView);
                childHolder.initValue(nQuestionIndex, 0);
                childView.setTag(childHolder);
                lyView.addView(childView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                for (int nAnswerIndex = 0; nAnswerIndex < nAnswerSize; nAnswerIndex++) {
                    View childView = LayoutInflater.from(getContext()).inflate(R.layout.vote_child_item_layout, null);
                    VoteChildHolder childHolder = new VoteChildHolder(childView);
                    childHolder.initValue(nQuestionIndex, nAnswerIndex);
                    childView.setTag(childHolder);
                    lyView.addView(childView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

        }
    }

    /**
     * Rebinds all existing rows without rebuilding them. The group index advances at each header
     * and the child index restarts. This relies on each wrapper holding its header before its
     * answer rows, as processVoteOptions adds them. Single-choice clicks call this so the sibling
     * rows whose choice was cleared show it.
     */
    private void notifyData() {
        final int nQuestionChildSize = lyVoteOptions.getChildCount();
        int nGroupIndex = -1;
        int nChildIndex = -1;

        for (int i = 0; i < nQuestionChildSize; i++) {
            LinearLayout view1 = (LinearLayout) lyVoteOptions.getChildAt(i);
            int nChildSize = view1.getChildCount();
            for (int index = 0; index < nChildSize; index++) {
                View view = view1.getChildAt(index);
                Object object = view.getTag();
                if (object instanceof VoteGroupHolder) {
                    nGroupIndex++;
                    nChildIndex = -1;
                    ((VoteGroupHolder) object).initValue(nGroupIndex);
                }

                if (object instanceof VoteChildHolder) {
                    nChildIndex++;
                    ((VoteChildHolder) object).initValue(nGroupIndex, nChildIndex);
                }
            }
        }
    }

    /**
     * mVoteGroup must be set. A position out of range throws IndexOutOfBoundsException from the
     * list.
     */
    private VoteQuestion getGroup(int nGroupPosition) {
        return mVoteGroup.getM_questions().get(nGroupPosition);
    }

    private VoteAnswer getChild(int nGroupPostion, int nChildPosition) {
        return mVoteGroup.getM_questions().get(nGroupPostion).getM_answers().get(nChildPosition);
    }

    /**
     * Header row for one question. It shows "n.  type  text", numbered from 1, so position 0 of a
     * single-choice question reads "1.  " plus the single-choice label and the question text. An
     * unknown type gives an empty label.
     */
    private class VoteGroupHolder extends AbstractViewHolder {

        private TextView tvQuestionName;

        public VoteGroupHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            tvQuestionName = (TextView) view.findViewById(R.id.vote_question_name_tv);
        }

        @Override
        public void initValue(int nPosition) {
            VoteQuestion voteQuestion = mVoteGroup.getM_questions().get(nPosition);
            String type = "";
            if ("single".equals(voteQuestion.getM_strType())) {
                type = VoteReceiverHolder.this.getString(R.string.single_choice);
            } else if ("multi".equals(voteQuestion.getM_strType())) {
                type = VoteReceiverHolder.this.getString(R.string.multi_choice);
            } else if ("text".equals(voteQuestion.getM_strType())) {
                type = VoteReceiverHolder.this.getString(R.string.text_choice);
            }
            String sName = new StringBuilder(String.valueOf(nPosition + 1)).append(".  ").append(type).append("  ").append(voteQuestion.getM_strText()).toString();
            tvQuestionName.setText(sName);
        }

    }

    /**
     * One answer row, or the single text-entry row of a text question. It is rebound repeatedly by
     * notifyData.
     */
    private class VoteChildHolder extends AbstractViewHolder {

        private LinearLayout lyQuesionText, lyQuestionNotText;
        private EditText edtAnswerText;
        private ImageView ivAnswerSuccess;
        private ImageView ivAnswerSingle;
        private ImageView ivAnswerMulti;
        private TextView tvAnswer;
        private TextView tvVoteText;

        private LinearLayout lyProgressBar;
        private VoteProgressBar mVoteProgressBar;
        private TextView tvAnswerCount;

        private TextWatcher textWatcher;

        public VoteChildHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            lyQuestionNotText = (LinearLayout) view.findViewById(R.id.vote_not_text_ly);
            ivAnswerSuccess = (ImageView) view.findViewById(R.id.vote_answer_success_iv);
            ivAnswerSingle = (ImageView) view.findViewById(R.id.vote_answer_single_iv);
            ivAnswerMulti = (ImageView) view.findViewById(R.id.vote_answer_multi_iv);
            tvAnswer = (TextView) view.findViewById(R.id.vote_answer_tv);

            lyQuesionText = (LinearLayout) view.findViewById(R.id.vote_text_ly);
            edtAnswerText = (EditText) view.findViewById(R.id.vote_text_edt);
            tvVoteText = (TextView) view.findViewById(R.id.vote_text_tv);

            lyProgressBar = (LinearLayout) view.findViewById(R.id.vote_progress_ly);
            mVoteProgressBar = (VoteProgressBar) view.findViewById(R.id.vote_progress_bar_pb);
            tvAnswerCount = (TextView) view.findViewById(R.id.vote_progree_count_tv);

        }

        /**
         * Left empty; answer rows are always bound through the two-argument form.
         */
        @Override
        public void initValue(int positon) {

        }

        /**
         * Every visibility and enabled state is reset before it is applied again, because the same
         * row is rebound after clicks and after submitting, and states from an earlier pass must
         * not carry over.
         */
        public void initValue(final int groupPosition, final int childPosition) {
            final VoteQuestion voteQuestion = getGroup(groupPosition);
            if ("single".equals(voteQuestion.getM_strType())) {
                lyQuestionNotText.setVisibility(View.VISIBLE);
                lyQuesionText.setVisibility(View.GONE);
                ivAnswerSingle.setVisibility(View.VISIBLE);
                ivAnswerMulti.setVisibility(View.GONE);
            } else if ("multi".equals(voteQuestion.getM_strType())) {
                lyQuestionNotText.setVisibility(View.VISIBLE);
                lyQuesionText.setVisibility(View.GONE);
                ivAnswerSingle.setVisibility(View.GONE);
                ivAnswerMulti.setVisibility(View.VISIBLE);
            } else if ("text".equals(voteQuestion.getM_strType())) {
                lyQuestionNotText.setVisibility(View.GONE);
                lyQuesionText.setVisibility(View.VISIBLE);
            }
            lyProgressBar.setVisibility(View.GONE);
            ivAnswerSuccess.setVisibility(View.GONE);
            ivAnswerSingle.setEnabled(true);
            ivAnswerMulti.setEnabled(true);
            edtAnswerText.setEnabled(true);
            // Inputs are locked after a scored submit and whenever results are published or the
            // deadline has passed.
            if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                ivAnswerMulti.setEnabled(false);
                ivAnswerSingle.setEnabled(false);
                edtAnswerText.setEnabled(false);
            }
            if (!"text".equals(voteQuestion.getM_strType())) {
                final VoteAnswer voteAnswer = getChild(groupPosition, childPosition);
                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                    // The letter comes from the answer index: 0 gives A and 1 gives B. In results
                    // mode only the letter and a count bar are shown. The bar's maximum is the
                    // question's user count, or 100 when nobody answered so the maximum is never
                    // 0. Example: 4 of 10 users fill 40%.
                    tvAnswer.setText(new StringBuilder(String.valueOf((char) ('A' + childPosition))).toString());
                    lyProgressBar.setVisibility(View.VISIBLE);
                    int nAnswerCount = voteAnswer.getM_users().length;
                    int nQuestionCount = voteQuestion.getM_users().length;
                    tvAnswerCount.setText(new StringBuilder().append(nAnswerCount).toString());
                    int nMax = nQuestionCount > 0 ? nQuestionCount : 100;
                    mVoteProgressBar.setMax(nMax);
                    mVoteProgressBar.setProgress(nAnswerCount);
                } else {
                    tvAnswer.setText(new StringBuilder().append((char) ('A' + childPosition)).append(".  ").append(voteAnswer.getM_strText()).toString());
                }
                // After a submit or in results mode, the correct answers get a marker. The choice
                // icon stays visible only when some question has a correct answer. Otherwise it
                // and the empty marker slots collapse.
                if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                    if (isHaveCorrected()) {
                        ivAnswerSuccess.setVisibility(voteAnswer.isM_bCorrect() ? View.VISIBLE : View.INVISIBLE);
                        if ("single".equals(voteQuestion.getM_strType())) {
                            ivAnswerSingle.setVisibility(View.VISIBLE);
                        } else {
                            ivAnswerMulti.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ivAnswerSuccess.setVisibility(voteAnswer.isM_bCorrect() ? View.VISIBLE : View.GONE);
                        if ("single".equals(voteQuestion.getM_strType())) {
                            ivAnswerSingle.setVisibility(View.GONE);
                        } else {
                            ivAnswerMulti.setVisibility(View.GONE);
                        }
                    }
                    // In results mode the choice icons are hidden whatever the earlier branch set.
                    if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                        ivAnswerSingle.setVisibility(View.GONE);
                        ivAnswerMulti.setVisibility(View.GONE);
                    }
                }
                if ("single".equals(voteQuestion.getM_strType())) {
                    ivAnswerSingle.setSelected(voteAnswer.isM_bChoose());
                } else {
                    ivAnswerMulti.setSelected(voteAnswer.isM_bChoose());
                }
                // A single-choice tap clears every answer of the question, then toggles this icon
                // and stores it. Tapping the chosen answer therefore leaves nothing chosen, and
                // tapping another moves the choice. notifyData refreshes the other rows.
                ivAnswerSingle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (VoteAnswer voteAnswer : voteQuestion.getM_answers()) {
                            if (voteAnswer.isM_bChoose()) {
                                voteAnswer.setM_bChoose(false);
                            }
                        }
                        ivAnswerSingle.setSelected(!ivAnswerSingle.isSelected());
                        voteAnswer.setM_bChoose(ivAnswerSingle.isSelected());
                        notifyData();
                        check(mVoteGroup);
                    }
                });

                // A multi-choice tap toggles only this answer, so no other row needs rebinding.
                ivAnswerMulti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivAnswerMulti.setSelected(!ivAnswerMulti.isSelected());
                        voteAnswer.setM_bChoose(ivAnswerMulti.isSelected());
                        check(mVoteGroup);
                    }
                });
            } else {
                // The previous watcher is removed before the row is rebound. Otherwise watchers
                // would pile up on the reused EditText, and older ones would keep writing to a
                // question.
                if (textWatcher != null) {
                    edtAnswerText.removeTextChangedListener(textWatcher);
                }
                textWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        voteQuestion.setM_strAnwser(s.toString());
                        check(mVoteGroup);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // The watcher is added before setText, so restoring the stored answer fires
                // onTextChanged. That writes the same text back and reruns check.
                edtAnswerText.addTextChangedListener(textWatcher);
                edtAnswerText.setText(voteQuestion.getM_strAnwser());
                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()) {
                    edtAnswerText.setVisibility(View.GONE);
                    tvVoteText.setVisibility(View.VISIBLE);
                    // In results mode the text box is swapped for a count of the users who
                    // answered, formatted into the string resource.
                    tvVoteText.setText(String.format(VoteReceiverHolder.this.getString(R.string.vote_text_join_count), voteQuestion.getM_users().length));
                } else {
                    edtAnswerText.setVisibility(View.VISIBLE);
                    tvVoteText.setVisibility(View.GONE);
                }
            }
        }
    }

}
