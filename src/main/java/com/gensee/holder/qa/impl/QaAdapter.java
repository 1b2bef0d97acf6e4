/*
 * Binds RtQaMsg rows of a question-and-answer list into qa_item_layout views. A row with an empty
 * answer shows the question block with asker, time and an optional voice-reply tip. A row with an
 * answer shows the answer block plus a one-line quoted question that can be expanded. The adapter
 * keeps no row state of its own: expand state, voice-reply flags and list width all come from the
 * OnQaAdapterListener, which must be set before rows are bound.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.DateUtil;
import com.gensee.utils.StringUtil;
import com.gensee.webcast.R;

public class QaAdapter extends AbstractAdapter {

	private OnQaAdapterListener onQaAdapterListener;
	
	public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
		this.onQaAdapterListener = onQaAdapterListener;
	}

	/**
	 * Host callbacks the holder relies on for state kept outside the adapter: expand flags keyed
	 * by answer ID, voice-reply flags keyed by question ID, the list width that decides whether
	 * the expand toggle appears, and a hook to resize a row after it is toggled.
	 */
	public interface OnQaAdapterListener {
		boolean isAnswerExpand(String answerId);

		void setAnswerExpand(String answerId, boolean isExpand);

		void notifyView(int index, int height);

		int getLvWidth();
		
		byte getVoiceReplyVlaue(String qaId);
	}
	
	@Override
	protected View createView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.qa_item_layout,
				null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		return new QaViewHolder(view);
	}

	/**
	 * Looks up the row's subviews once in initView, then rebinds them in initValue for each
	 * position.
	 */
	private class QaViewHolder extends AbstractViewHolder {

		private LinearLayout lyOnlyQuestion;
		private TextView tvOnlyQuestionTip;
		private TextView tvOnlyQuestionTime;
		private TextView tvOnlyQuestionContent;

		private LinearLayout lyAnswer;
		private LinearLayout lyAnswer1;
		private LinearLayout lyAnswer2;
		private TextView tvAnswerTip;
		private TextView tvAnswerTime;
		private TextView tvAnswerContent;
		private TextView tvAnswerQuestion;
		private TextView ivAnswerQuestionExpandIv;

		public QaViewHolder(View view) {
			super(view);
		}

		@Override
		public void initView(View view) {
			lyOnlyQuestion = (LinearLayout) view
					.findViewById(R.id.qa_only_question_ly);
			tvOnlyQuestionTip = (TextView) view
					.findViewById(R.id.qa_only_question_tip_tv);
			tvOnlyQuestionTime = (TextView) view
					.findViewById(R.id.qa_only_question_time_tv);
			tvOnlyQuestionContent = (TextView) view
					.findViewById(R.id.qa_only_question_content_tv);

			lyAnswer = (LinearLayout) view.findViewById(R.id.qa_answer_ly);
			lyAnswer1 = (LinearLayout) view.findViewById(R.id.qa_answer1_ly);
			lyAnswer2 = (LinearLayout) view.findViewById(R.id.qa_answer2_ly);

			tvAnswerTip = (TextView) view.findViewById(R.id.qa_answer_tip_tv);
			tvAnswerTime = (TextView) view.findViewById(R.id.qa_answer_time_tv);
			tvAnswerContent = (TextView) view
					.findViewById(R.id.qa_answer_content_tv);
			tvAnswerQuestion = (TextView) view
					.findViewById(R.id.qa_answer_question_content_tv);
			ivAnswerQuestionExpandIv = (TextView) view
					.findViewById(R.id.qa_answer_question_expand_iv);
		}

		/**
		 * Resolves strings through the row's context, so it works only after initView has set
		 * lyOnlyQuestion.
		 */
		private String getString(int resId) {
			return lyOnlyQuestion.getContext().getResources().getString(resId);
		}
		
		@Override
		public void initValue(final int positon) {
			// Without a listener nothing in the row is bound, since expand state, width and voice
			// flags all come from it.
			if (onQaAdapterListener == null) {
				return;
			}
			
			final RtQaMsg msg = (RtQaMsg) getItem(positon);
			String answer = msg.getAnswer();
			// An empty answer selects the question-only block. Otherwise the answer block is used.
			// The other block is hidden in each case so that only one is visible.
			if (StringUtil.isEmpty(answer)) {
				lyOnlyQuestion.setVisibility(View.VISIBLE);
				lyAnswer.setVisibility(View.GONE);

				UserInfo self = RTLive.getIns().getSelf();
				// Questions asked by the current user are labelled with the chat_me string instead
				// of the asker's filtered nickname.
				if (self != null && msg.getQuestOwnerId() == self.getId()) {
					tvOnlyQuestionTip.setText(getString(R.string.chat_me) + " "
							+ getString(R.string.qa_wen));
				} else {
					tvOnlyQuestionTip.setText(GenseeUtils.filterNickName(msg
							.getQuestOwnerName()) + " " + getString(R.string.qa_wen));
				}

				long qTime = msg.getQuestTimgstamp();
				// A zero or negative timestamp leaves the time blank. Otherwise only the
				// characters from index 11 onward of the formatted date are shown.
				if (qTime > 0) {
					tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(qTime).substring(11));
				} else {
					tvOnlyQuestionTime.setText("");
				}

				tvOnlyQuestionContent.setText(msg.getQuestion());

				if (onQaAdapterListener != null) {
					byte voiceReplyVlaue = onQaAdapterListener.getVoiceReplyVlaue(msg.getQuestId());
					// Flags are tested in the order 4, then 2, then 1, so a value of 6 shows only
					// the qa_voice_replying tip. The tip is appended after the question and
					// coloured by a span that starts at the question's length. A positive value
					// with none of these bits set yields an empty span and plain question text.
					if (voiceReplyVlaue > 0) {
						String sTip = msg.getQuestion();
						if ((voiceReplyVlaue & 4) == 4) {
							sTip += " " + getString(R.string.qa_voice_replying);
						} else if ((voiceReplyVlaue & 2) == 2) {
							sTip += " " + getString(R.string.qa_voice_replied);
						} else if ((voiceReplyVlaue & 1) == 1) {
							sTip += " " + getString(R.string.qa_voice_reply);
						}
						SpannableStringBuilder style=new SpannableStringBuilder(sTip);
						style.setSpan(new ForegroundColorSpan(tvOnlyQuestionContent.getContext().getResources().getColor(R.color.qa_item_question_tip)), msg.getQuestion().length(), sTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvOnlyQuestionContent.setText(style);
					}
				}
				
			} else {
				lyOnlyQuestion.setVisibility(View.GONE);
				lyAnswer.setVisibility(View.VISIBLE);

				String sOwnerName = GenseeUtils.filterNickName(msg.getQuestOwnerName());

				UserInfo self = RTLive.getIns().getSelf();
				if (self != null && msg.getQuestOwnerId() == self.getId()) {
					sOwnerName = getString(R.string.chat_me);
				}

				// The tip reads as answerer, the reply word, then asker, with the asker replaced
				// by chat_me when it is the current user.
				String tip = GenseeUtils.filterNickName(msg.getAnswerOwner())
						+ " " + getString(R.string.qa_reply) + " " + sOwnerName;

				tvAnswerTip.setText(tip);

				long qTime = msg.getAnswerTimestamp();
				if (qTime > 0) {
					tvAnswerTime.setText(DateUtil.getStringDateShort(qTime).substring(11));
				} else {
					tvAnswerTime.setText("");
				}

				tvAnswerContent.setText(msg.getAnswer());
				
				String wenTip = GenseeUtils.filterNickName(msg
						.getQuestOwnerName())
						+ " "
						+ getString(R.string.qa_wen)
						+ ": "
						+ msg.getQuestion();
				if (self != null
						&& msg.getQuestOwnerId() == self.getId()) {
					wenTip = getString(R.string.chat_me) + " "
							+ getString(R.string.qa_wen) + ": " + msg.getQuestion();
				}
				// The expand toggle appears only when the quoted question, measured with the
				// view's paint, is wider than the list width minus twice qa_item_hor and 24 px.
				// With a 1080 px list and a qa_item_hor of 30 px, the limit is 1080 - 60 - 24 =
				// 996 px.
				float textWidth = tvAnswerQuestion.getPaint().measureText(wenTip);
				int qLvWidth = (onQaAdapterListener.getLvWidth() - tvAnswerContent.getContext().getResources().getDimensionPixelSize(R.dimen.qa_item_hor) * 2 - 24);
				if (textWidth > qLvWidth) {
					ivAnswerQuestionExpandIv.setVisibility(View.VISIBLE);
				} else {
					ivAnswerQuestionExpandIv.setVisibility(View.GONE);
				}
				
				tvAnswerQuestion.setText(wenTip);
				// Expand state is stored in the listener by answer ID, so it survives rebinding.
				// Collapsed rows are forced to a single line.
				boolean isExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerId());
				tvAnswerQuestion.setSingleLine(!isExpand);
				ivAnswerQuestionExpandIv.setSelected(isExpand);
				ivAnswerQuestionExpandIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// The state is re-read on each click rather than captured, then flipped:
						// the views are updated, the new state is stored, and notifyView lets the
						// host adjust the row for its new height.
						boolean bExpand = onQaAdapterListener.isAnswerExpand(msg.getAnswerId());
						ivAnswerQuestionExpandIv.setSelected(!bExpand);
						tvAnswerQuestion.setSingleLine(bExpand);
						onQaAdapterListener.setAnswerExpand(msg.getAnswerId(), !bExpand);
						onQaAdapterListener.notifyView(positon, tvAnswerQuestion.getHeight());
					}
				});
			}
		}

	}

}
