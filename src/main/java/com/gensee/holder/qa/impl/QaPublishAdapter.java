/*
 * Binds each question item of a Q&A list into one of two layouts and forwards button and
 * long-press actions to a listener. createView inflates the item layout and keeps its Context,
 * which initValue later uses to resolve colours. The view holder looks up its child views once in
 * initView and refills them for each position. A question whose latest answer text is empty gets
 * the question-only layout, with an optional voice-reply label supplied by the listener; otherwise
 * the answer layout shows the question and a nested list of its answers. Publish, reply and
 * long-press events go to OnQaPublishAdapterListener, and each call is skipped while no listener
 * is set.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.UserInfo;
import com.gensee.util.FastClickUtil;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ResManager;
import com.gensee.utils.DateUtil;
import com.gensee.utils.StringUtil;
import com.gensee.view.RoundCornerButton;
import com.gensee.view.nestlistview.NestFullListView;
import com.gensee.view.nestlistview.NestFullListViewAdapter;
import com.gensee.view.nestlistview.NestFullViewHolder;
import com.gensee.webcast.R;

public class QaPublishAdapter extends BaseQaAdapter {
    /**
     * Set by createView and read by initValue and the nested onBind for colour lookups, so it must
     * be set before any item is bound.
     */
    private Context context;
    /**
     * Receives publish, reply and long-press events and supplies the voice-reply flags; it may
     * stay null, in which case those actions do nothing.
     */
    private OnQaPublishAdapterListener onQaPublishAdapterListener;

    public void setOnQaPublishAdapterListener(QaPublishAdapter.OnQaPublishAdapterListener onQaPublishAdapterListener) {
        this.onQaPublishAdapterListener = onQaPublishAdapterListener;
    }

    /**
     * Callbacks the host implements; publishQA receives the question id and the newly requested
     * published state.
     */
    public interface OnQaPublishAdapterListener {
        void publishQA(String questionId, boolean b);

        void replyQuestion(String questionId);

        void onItemContentLongClick(View view, String content);

        byte getVoiceReplyVlaue(String questionId);
    }

    @Override
    protected View createView(Context context) {
        this.context = context;
        // With a null root, the layout_* attributes on the layout's root element are not applied.
        return LayoutInflater.from(context).inflate(R.layout.qa_publish_item_layout, null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new QaPublishViewHolder(convertView);
    }

    /**
     * Both the question-only and the answer layouts live in the same inflated view, and initValue
     * makes exactly one of them visible.
     */
    private class QaPublishViewHolder extends AbstractViewHolder {
        LinearLayout lyOnlyQuestion;//单问题
        TextView tvOnlyQuestionTip;
        TextView tvOnlyQuestionTime;
        TextView tvOnlyQuestionContent;

        LinearLayout lyAnswer;
        TextView tvAnswerQuestion;//问题条目
        TextView qa_answer_question_tip_tv;//问题提问人
        TextView qa_answer_question_time_tv;//问题时间
        View qa_answer2_ly;
        NestFullListView answerList;//回答列表

        RoundCornerButton btnSameQ;//同问
        RoundCornerButton btnPublishQ;//公布/取消
        RoundCornerButton btnReplyQ;//回复

        public QaPublishViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View view) {
            lyOnlyQuestion = view.findViewById(R.id.qa_only_question_ly);
            tvOnlyQuestionTip = view.findViewById(R.id.qa_only_question_tip_tv);
            tvOnlyQuestionTime = view.findViewById(R.id.qa_only_question_time_tv);
            tvOnlyQuestionContent = view.findViewById(R.id.qa_only_question_content_tv);

            lyAnswer = view.findViewById(R.id.qa_answer_ly);
            tvAnswerQuestion = view.findViewById(R.id.qa_answer_question_content_tv);
            qa_answer_question_tip_tv = view.findViewById(R.id.qa_answer_question_tip_tv);
            qa_answer_question_time_tv = view.findViewById(R.id.qa_answer_question_time_tv);
            qa_answer2_ly = view.findViewById(R.id.qa_answer2_ly);

            btnSameQ = view.findViewById(R.id.btnSameQ);
            btnPublishQ = view.findViewById(R.id.btnPublishQ);
            btnReplyQ = view.findViewById(R.id.btnReplyQ);

            answerList = view.findViewById(R.id.answerList);
        }

        /**
         * Resolves text through the Activity hosting the item view rather than through the stored
         * context.
         */
        private String getString(int resId) {
            return GenseeUtils.getActivityFromView(lyOnlyQuestion).getResources().getString(resId);
        }

        @Override
        public void initValue(int position) {
            final QaQuestion qaQuestion = (QaQuestion) getItem(position);
            // An empty latest answer text selects the question-only layout below; any other text
            // selects the answer layout.
            String latestAnswer = qaQuestion.getLatestAnswer().getStrAnswerContent();
            // Colours are looked up by resource name through ResManager on every bind, so a
            // recycled view always gets them reapplied.
            tvOnlyQuestionTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
            tvOnlyQuestionTip.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
            tvOnlyQuestionContent.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
            tvAnswerQuestion.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_answer_question")));
            qa_answer_question_tip_tv.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
            qa_answer_question_time_tv.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
            qa_answer2_ly.setBackgroundResource(ResManager.getDrawableId("shape_grey_bg_corner_2"));
            btnSameQ.setNormalColor(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_black")));
            btnSameQ.setPressedColor(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_black")));
            btnPublishQ.setTextColorList(Color.WHITE, context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")));
            btnPublishQ.setNormalColor(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")));
            btnPublishQ.setStrokeColorList(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")), context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")));
            btnReplyQ.setNormalColor(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")));
            btnReplyQ.setPressedColor(context.getResources().getColor(ResManager.getColorId("qa_btn_bg_blue")));
            // The initial state comes from the model; the click handler below flips only the
            // button, so a later rebind shows isbPublished again.
            btnPublishQ.setSelected(qaQuestion.isbPublished());
            btnPublishQ.setText(qaQuestion.isbPublished() ? R.string.qa_cancel_q : R.string.qa_publish_q);
            btnPublishQ.setOnClickListener(view -> {
                // Drops rapid repeat taps, so one burst of taps sends one publish request.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                if (onQaPublishAdapterListener != null) {
                    // The requested state is the opposite of what the button shows: for a
                    // published question (selected, cancel label), a tap sends publishQA(id,
                    // false) and switches the label to publish.
                    boolean btnPublishSelected = !btnPublishQ.isSelected();
                    onQaPublishAdapterListener.publishQA(qaQuestion.getStrQuestionId(), btnPublishSelected);
                    btnPublishQ.setSelected(btnPublishSelected);
                    btnPublishQ.setText(btnPublishSelected ? R.string.qa_cancel_q : R.string.qa_publish_q);
                }
            });

            btnReplyQ.setOnClickListener(v -> {
                if (onQaPublishAdapterListener != null) {
                    // Passes the question id as a string so the host can start a reply to this
                    // question.
                    onQaPublishAdapterListener.replyQuestion(qaQuestion.getStrQuestionId() + "");
                }
            });


            if (StringUtil.isEmpty(latestAnswer)) {
                lyOnlyQuestion.setVisibility(View.VISIBLE);
                lyAnswer.setVisibility(View.GONE);
                String tip = "";
                UserInfo currentUser = RTLive.getIns().getSelf();
                // The asker is labelled as me when the question owner id equals the current user's
                // id; with no current user, the filtered owner name is used.
                if (currentUser != null && qaQuestion.getLlQuestionOwnerId() == currentUser.getId()) {
                    tip = getString(R.string.chat_me) + " " + getString(R.string.qa_wen);
                } else {
                    String questOwnerName = GenseeUtils.filterNickName(qaQuestion.getStrQuestionOwnerName());
                    tip = questOwnerName + " " + getString(R.string.qa_wen);
                }
                tvOnlyQuestionTip.setText(tip);

                long questionTime = qaQuestion.getDwQuestionTime();
                // A time of zero or less leaves the label empty; otherwise the formatted date is
                // shown without its first 11 characters.
                if (questionTime > 0) {
                    tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(questionTime).substring(11));
                } else {
                    tvOnlyQuestionTime.setText("");
                }

                String strQuestionContent = qaQuestion.getStrQuestionContent();
                tvOnlyQuestionContent.setText(strQuestionContent);
                // Returns true to consume the long press whether or not a listener is set.
                tvOnlyQuestionContent.setOnLongClickListener(view -> {
                    if (onQaPublishAdapterListener != null) {
                        onQaPublishAdapterListener.onItemContentLongClick(view, qaQuestion.getStrQuestionContent());
                    }
                    return true;
                });
                // Asks the listener for this question's voice-reply flag byte; only a positive
                // value changes the displayed text.
                if (onQaPublishAdapterListener != null) {
                    byte value = onQaPublishAdapterListener.getVoiceReplyVlaue(qaQuestion.getStrQuestionId());
                    if (value > 0) {//语音回答
                        strQuestionContent = qaQuestion.getStrQuestionContent();
                        // Bits are tested in the order 4, 2, 1, and only the first set bit adds a
                        // label: value 6 has bits 4 and 2, so the replying label wins, while value
                        // 3 gives the replied label.
                        if ((value & 4) == 4) {
                            strQuestionContent = strQuestionContent + " " + getString(R.string.qa_voice_replying);
                        } else if ((value & 2) == 2) {
                            strQuestionContent = strQuestionContent + " " + getString(R.string.qa_voice_replied);
                        } else if ((value & 1) == 1) {
                            strQuestionContent = strQuestionContent + " " + getString(R.string.qa_voice_reply);
                        }
                        // The span starts at the length of the original content, so only the
                        // appended space and label are coloured; when none of bits 1, 2 or 4 is
                        // set, the span is empty and the plain text shows.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(strQuestionContent);
                        ssb.setSpan(new ForegroundColorSpan(GenseeUtils.getActivityFromView(tvOnlyQuestionContent).getResources().getColor(R.color.qa_item_question_voice)), qaQuestion.getStrQuestionContent().length(), strQuestionContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvOnlyQuestionContent.setText(ssb);
                    }
                }
            } else {
                // Answer layout: a question header above a nested list built from all of the
                // question's answers.
                lyOnlyQuestion.setVisibility(View.GONE);
                lyAnswer.setVisibility(View.VISIBLE);
                String strQuestionOwnerName = GenseeUtils.filterNickName(qaQuestion.getStrQuestionOwnerName());
                UserInfo currentUser = RTLive.getIns().getSelf();
                String askName = strQuestionOwnerName;
                // The filtered owner name is replaced by me for the current user's own question,
                // matching the question-only branch.
                if (currentUser != null && qaQuestion.getLlQuestionOwnerId() == currentUser.getId()) {
                    askName = getString(R.string.chat_me);
                }
                String tip = askName + " " + getString(R.string.qa_wen);
                qa_answer_question_tip_tv.setText(tip);

                long questionTime = qaQuestion.getDwQuestionTime();
                if (questionTime > 0) {
                    qa_answer_question_time_tv.setText(DateUtil.getStringDateShort(questionTime).substring(11));
                } else {
                    qa_answer_question_time_tv.setText("");
                }
                String strQuestionContent = qaQuestion.getStrQuestionContent();
                tvAnswerQuestion.setText(strQuestionContent);

                tvAnswerQuestion.setOnLongClickListener(view -> {
                    if (onQaPublishAdapterListener != null) {
                        onQaPublishAdapterListener.onItemContentLongClick(view, qaQuestion.getStrQuestionContent());
                    }
                    return true;
                });

                // The index from the nested list selects the answer from getQaAnswerList, and that
                // row's content TextView is passed as the anchor view.
                answerList.setOnNestItemLongClickListener((view, index) -> {
                    if (onQaPublishAdapterListener != null) {
                        View findView = view.findViewById(R.id.qa_answer_content_tv);
                        onQaPublishAdapterListener.onItemContentLongClick(findView, qaQuestion.getQaAnswerList().get(index).getStrAnswerContent());
                    }
                });
                // A new nested adapter over the question's answer list is set on every bind.
                answerList.setAdapter(new NestFullListViewAdapter<QaAnswer>(R.layout.qa_publish_answer_item, qaQuestion.getQaAnswerList()) {

                    @Override
                    public void onBind(int pos, QaAnswer rankListEntity, NestFullViewHolder holder) {
                        String strAnswerOwnerName = rankListEntity.getStrAnswerOwnerName();
                        // Answers by the current user show the me label; other answers show the
                        // owner name as received, without filterNickName.
                        strAnswerOwnerName = currentUser != null && rankListEntity.getLlAnswerOwnerId() == currentUser.getId() ? QaPublishViewHolder.this.getString(R.string.chat_me) : strAnswerOwnerName;
                        holder.setText(R.id.qa_answer_tip_tv, strAnswerOwnerName);
                        long dwAnswerTime = rankListEntity.getDwAnswerTime();

                        // Same rule as for question time: zero or less shows empty text, otherwise
                        // the first 11 characters are dropped.
                        if (dwAnswerTime > 0) {
                            holder.setText(R.id.qa_answer_time_tv, DateUtil.getStringDateShort(dwAnswerTime).substring(11));
                        } else {
                            holder.setText(R.id.qa_answer_time_tv, "");
                        }

                        holder.setText(R.id.qa_answer_content_tv, rankListEntity.getStrAnswerContent());
                        ((TextView) holder.getView(R.id.qa_answer_tip_tv)).setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_question_tip")));
                        ((TextView) holder.getView(R.id.qa_answer_time_tv)).setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
                        ((TextView) holder.getView(R.id.qa_answer_content_tv)).setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_content")));
                    }
                });
            }
        }
    }
}
