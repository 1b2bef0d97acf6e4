/*
 * Receives question-and-answer events from the live session, turns them into RtQaMsg rows and
 * hands them to QaMsgQueue in batches. Incoming questions and answers are de-duplicated through
 * IDs stored in QaSharePerference, then buffered in qaMsgList. A worker thread, started on demand
 * by addMsg, flushes that buffer at most once per NEW_QA_DELAY_TIME. Voice-reply flags for each
 * question are kept in voiceReplyMap and read back by the adapter through getVoiceReplyVlaue.
 * release stops the worker and clears the queue, and a later addMsg starts a new worker.
 */
package com.gensee.holder.qa.impl;

import com.gensee.callback.IQACallback;
import com.gensee.core.RTLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class QaImpl implements IQACallback, OnQaSelfEnableListener,
		RTLive.OnQaImplListener {
	/**
	 * Minimum number of milliseconds between two batch flushes by the worker.
	 */
	private static final int NEW_QA_DELAY_TIME = 1000;
	private Thread qaMsgThread = null;
	/**
	 * True while a worker thread should keep looping. The compareAndSet in addMsg makes sure only
	 * one worker is started per running period.
	 */
	private AtomicBoolean bRunning = new AtomicBoolean(false);
	/**
	 * object is the monitor the worker waits on when the buffer is empty and that addMsg notifies.
	 * objQaList guards qaMsgList itself.
	 */
	private Object object = new Object();
	private Object objQaList = new Object();
	/**
	 * Start of the current flush window, read and written only by the worker in handleMsg.
	 */
	private long nStartTime = 0;
	private AtomicBoolean isQaEnalbe = new AtomicBoolean(true);
	private AtomicBoolean selfQaEnable = new AtomicBoolean(true);
	private AtomicBoolean isAutoPublishQuestion = new AtomicBoolean(false);
	private AtomicBoolean isAutoDispatchQuestion = new AtomicBoolean(false);
	private List<RtQaMsg> qaMsgList = new ArrayList<RtQaMsg>();
	private OnQaVoiceReplyListener onQaVoiceReplyListener;
	private OnQaTopMsgTipListener onQaTopMsgTipListener;
	protected OnQaMsgBottomListener onQaMsgBottomListener;
	/**
	 * Voice-reply flag byte for each question ID, set by actions 6 and 7 and removed on action 3.
	 */
	private Map<String, Byte> voiceReplyMap = new HashMap<String, Byte>();

	public byte getVoiceReplyVlaue(String qaId) {
		// A missing ID reads as 0, which the adapter treats as no voice tip.
		return voiceReplyMap.get(qaId) == null ? 0 : voiceReplyMap.get(qaId);
	}
	
	public boolean getQaEnable() {
		return isQaEnalbe.get();
	}

	public boolean isAutoDispatchQuestion() {
		return isAutoDispatchQuestion.get();
	}

	public boolean isAutoPublishQuestion() {
		return isAutoPublishQuestion.get();
	}

	public void setOnQaVoiceReplyListener(
			OnQaVoiceReplyListener onQaVoiceReplyListener) {
		this.onQaVoiceReplyListener = onQaVoiceReplyListener;
	}

	public void setOnQaTopMsgTipListener(
			OnQaTopMsgTipListener onQaTopMsgTipListener) {
		this.onQaTopMsgTipListener = onQaTopMsgTipListener;
	}

	public void setOnQaMsgBottomListener(
			OnQaMsgBottomListener onQaMsgBottomListener) {
		this.onQaMsgBottomListener = onQaMsgBottomListener;
	}

	public interface OnQaVoiceReplyListener {
		void updateVoiceReplyValue();

		void cancelQuestion(String qaId, boolean isOwner);
	}

	public interface OnQaTopMsgTipListener {
		void onQaReplying(String qaContent);

		void onQaReplyStop();
	}

	public interface OnQaMsgBottomListener {
		void onQaEnable(boolean enable);

		void onQaReplaySelf(String qaOwnerName);
	}

	@Override
	public void onQaSettingUpdate(boolean isAutoDispatchQuestion,
			boolean isAutoPublishQuestion, boolean isQAEnable) {

		this.isAutoDispatchQuestion.set(isAutoDispatchQuestion);
		this.isAutoPublishQuestion.set(isAutoPublishQuestion);

		// RTLive and the bottom listener are told only when the enabled state actually changes.
		// Because the state starts true, a first update that also reports true sends nothing.
		if (isQaEnalbe.get() != isQAEnable) {
			RTLive.getIns().onQaEnable(isQAEnable);
			if (onQaMsgBottomListener != null) {
				onQaMsgBottomListener.onQaEnable(isQAEnable);
			}
		}

		isQaEnalbe.set(isQAEnable);
	}

	@Override
	public void onQaJoinConfirm(int arg0) {

	}

	@Override
	public void onQaQuestion(QaQuestion qaQuestion, int iAction) {
		switch (iAction) {
		case 1:
		case 2:
		case 0:
			UserInfo self = RTLive.getIns().getSelf();
			if (self != null) {
				// action 0 only shows published questions or the user's own ones
				if (iAction != 0
						|| qaQuestion.isbPublished()
						|| qaQuestion.getLlQuestionOwnerId() == self.getId()) {
					// A question is added only if its ID has no non-empty entry in
					// QaSharePerference. Storing the ID as its own value marks it as seen, so
					// repeated events for the same question add no further rows.
					String questionId = qaQuestion.getStrQuestionId();
					String questionId2 = QaSharePerference.getIns()
							.getQuestionId(questionId);
					if (questionId2 == null || "".equals(questionId2)) {
						QaSharePerference.getIns().putQuestionId(questionId,
								questionId);

						addMsg(qaQuestion.getStrQuestionId(), qaQuestion.getStrQuestionContent(), qaQuestion.getStrQuestionOwnerName(), "",
								"", "", qaQuestion.getDwQuestionTime(), 0, qaQuestion.getLlQuestionOwnerId(), false);
					}

					QaAnswer latestAnswer;
					List<QaAnswer> qaAnswerList = qaQuestion.getQaAnswerList();
					// Every answer not yet seen becomes its own row that also carries the question
					// text and times. Each such answer to the current user's question also
					// triggers onQaReplaySelf.
					for (int i = 0, count = qaAnswerList.size(); i < count; i++) {
						latestAnswer = qaAnswerList.get(i);
						if(latestAnswer!=null){
							String answerId = latestAnswer.getStrAnswerId();
							String answerId2 = QaSharePerference.getIns()
									.getAnswerId(answerId);
							if (answerId2 == null || "".equals(answerId2)) {
								QaSharePerference.getIns().putAnswerId(answerId,
										answerId);
								addMsg(qaQuestion.getStrQuestionId(), qaQuestion.getStrQuestionContent(), qaQuestion.getStrQuestionOwnerName(), latestAnswer.getStrAnswerId(),
										latestAnswer.getStrAnswerContent(), latestAnswer.getStrAnswerOwnerName(), qaQuestion.getDwQuestionTime(), 
										latestAnswer.getDwAnswerTime(), qaQuestion.getLlQuestionOwnerId(), false);
	
								if (self!= null && self.getId() == qaQuestion.getLlQuestionOwnerId() && onQaMsgBottomListener != null && latestAnswer!=null) {
									onQaMsgBottomListener.onQaReplaySelf(latestAnswer.getStrAnswerOwnerName());
								}
							}
						}
					}
				}
			}
			break;

		case 6:
		case 7:

			// Stores the question's tagged audio flags and lets the list refresh. The top tip
			// shows the question while it is being replied to by voice, and is cleared once the
			// question is marked as replied.
			voiceReplyMap.put(qaQuestion.getStrQuestionId(),
					qaQuestion.getTaggedAudio());
			if (onQaVoiceReplyListener != null) {
				onQaVoiceReplyListener.updateVoiceReplyValue();
			}

			if (onQaTopMsgTipListener != null) {
				if (qaQuestion.isNowReplyingByVoice()) {
					onQaTopMsgTipListener.onQaReplying(qaQuestion
							.getStrQuestionContent());
				} else if (qaQuestion.isRepliedByVoice()) {
					onQaTopMsgTipListener.onQaReplyStop();
				}
			}

			break;

		case 3:
			Byte taggedAudio = voiceReplyMap.get(qaQuestion.getStrQuestionId());
			// If the stored flags had bit 4 set and the question still reports a voice reply in
			// progress, the top tip is cleared before the entry is dropped.
			if (taggedAudio != null && taggedAudio > 0) {
				if ((taggedAudio & 4) == 4) {// 正在回答
					if (onQaTopMsgTipListener != null
							&& qaQuestion.isNowReplyingByVoice()) {
						onQaTopMsgTipListener.onQaReplyStop();
					}
				} else if ((taggedAudio & 2) == 2) {// 已被回答
				} else if ((taggedAudio & 1) == 1) {// 未回答
				}
			}
			voiceReplyMap.remove(qaQuestion.getStrQuestionId());
			if (onQaVoiceReplyListener != null) {
				onQaVoiceReplyListener.updateVoiceReplyValue();
			}

			UserInfo self1 = RTLive.getIns().getSelf();
			boolean bSelfQ = false;
			if (self1 != null
					&& self1.getId() == qaQuestion.getLlQuestionOwnerId()) {
				bSelfQ = true;
			}

			// Resetting stored IDs to empty means the same question or answers would be added
			// again if they arrive later. The current user's own question ID is kept.
			if (!bSelfQ) {
				QaSharePerference.getIns().putQuestionId(
						qaQuestion.getStrQuestionId(), "");
			}

			List<QaAnswer> qaAnswerList = qaQuestion.getQaAnswerList();
			for (int i = 0, count = qaAnswerList.size(); i < count; i++) {
				QaAnswer qaAnswer = qaAnswerList.get(i);
				if (qaAnswer != null) {
					QaSharePerference.getIns().putAnswerId(
							qaAnswer.getStrAnswerId(), "");
				}
			}

			// The cancel row carries only the question ID, owner ID and question time. It goes to
			// QaMsgQueue directly rather than through the batched buffer.
			RtQaMsg msg = new RtQaMsg();
			msg.setAnswer("");
			msg.setAnswerId("");
			msg.setAnswerOwner("");
			msg.setAnswerTimestamp(0);

			msg.setQuestId(qaQuestion.getStrQuestionId());
			msg.setQuestion("");
			msg.setQuestOwnerId(qaQuestion.getLlQuestionOwnerId());
			msg.setQuestOwnerName("");
			msg.setQuestTimgstamp(qaQuestion.getDwQuestionTime());

			msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
			QaMsgQueue.getIns().addCancelMsg(msg);
			if (onQaVoiceReplyListener != null) {
				onQaVoiceReplyListener.cancelQuestion(
						qaQuestion.getStrQuestionId(), bSelfQ);
			}

			break;

		default:
			break;
		}
	}

	public void addMsg(String questId, String questNotice, String questName,
			String answerId, String answerNotice, String answerName, long qTime, long aTime, long questOwenrId,
			boolean isCancel) {
		// With isCancel true, nothing is added.
		if (!isCancel) {
			RtQaMsg msg = new RtQaMsg();
			msg.setAnswer(answerNotice);
			msg.setAnswerId(answerId);
			msg.setAnswerOwner(answerName);
			msg.setAnswerTimestamp(aTime);

			msg.setQuestId(questId);
			msg.setQuestion(questNotice);
			msg.setQuestOwnerId(questOwenrId);
			msg.setQuestOwnerName(questName);
			msg.setQuestTimgstamp(qTime);

			msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
			addMsg(msg);
		}
	}

	public void addMsg(RtQaMsg msg) {
		addQaMsg(msg);
		// The worker is created on the first message. notifyAll wakes it if it is waiting on an
		// empty buffer.
		if (bRunning.compareAndSet(false, true)) {
			qaMsgThread = new QaMsgThread();
			qaMsgThread.start();
		}
		synchronized (object) {
			object.notifyAll();
		}
	}

	private void addQaMsg(RtQaMsg msg) {
		synchronized (objQaList) {
			qaMsgList.add(msg);
		}
	}

	private List<RtQaMsg> getAndClearMsgs() {
		List<RtQaMsg> msg = null;
		synchronized (objQaList) {
			// Copies and then clears the buffer under the list lock, so producers can keep adding
			// while the batch is delivered.
			msg = new ArrayList<RtQaMsg>(qaMsgList);
			qaMsgList.clear();
		}

		if (msg == null) {
			msg = new ArrayList<RtQaMsg>();
		}

		return msg;
	}

	private void handleMsg() {
		long nEndTime = Calendar.getInstance().getTimeInMillis();
		// Within 1000 ms of the window start, the worker just sleeps 10 ms and returns, so the
		// loop polls. For example, after a flush at t=0, rows added at t=300 are delivered on the
		// first call at or after t=1000.
		if (nEndTime - nStartTime >= NEW_QA_DELAY_TIME) {
			nStartTime = nEndTime;
		} else {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			return;
		}

		List<RtQaMsg> msgList = null;
		synchronized (object) {
			int nCount = qaMsgList.size();
			GenseeLog.d("QaImpl", "handleMsg qa nCount = " + nCount);
			// An empty buffer blocks on object until addMsg or release wakes it. The window start
			// was already reset before waiting, so rows added 200 ms later still wait until 1000
			// ms after that reset. Rows that arrive after a longer wait flush on the next call.
			if (nCount > 0) {
				msgList = getAndClearMsgs();
			} else {
				try {
					object.wait();
				} catch (InterruptedException ine) {
				}
			}
		}

		if(msgList!=null && msgList.size() > 0){
			QaMsgQueue.getIns().addQaMsgList(msgList);
		}
	}

	private class QaMsgThread extends Thread {

		@Override
		public void run() {

			// Interrupts are swallowed in handleMsg, so the loop ends only when bRunning is
			// cleared.
			while (bRunning.get()) {
				handleMsg();
			}

		}
	}

	public void sendQaMsg(String notice) {
		// Nothing is sent while Q&A is disabled. With self posting disabled, the question is not
		// sent at all. Instead it is added locally with a random ID ending in _self, and with
		// owner ID -1 when there is no current user.
		if (isQaEnalbe.get()) {
			if (selfQaEnable.get()) {
				RTLive.getIns().sendQaMsg(notice);
			} else {
				UserInfo self = RTLive.getIns().getSelf();
				String questId = UUID.randomUUID().toString() + "_self";
				String questName = "";
				if (self != null) {
					questName = self.getName();
				}

				addMsg(questId, notice, questName, "", "", "", Calendar.getInstance()
						.getTimeInMillis(), 0, self == null ? -1L : self.getId(), false);
			}
		}
	}

	@Override
	public void onQaSelfEnable(boolean enable) {
		selfQaEnable.set(enable);
	}

	public void release() {
		if (qaMsgList != null) {
			synchronized (objQaList) {
				qaMsgList.clear();
			}
		}

		// Clearing bRunning before interrupting lets the worker, woken from wait or sleep, leave
		// its loop on its next check.
		bRunning.set(false);
		if (qaMsgThread != null && !qaMsgThread.isInterrupted())
			qaMsgThread.interrupt();

		voiceReplyMap.clear();
		QaMsgQueue.getIns().clear();
		QaMsgQueue.getIns().closedb();
	}

	@Override
	public void onRoomReconnection() {
		// On reconnection the queue is released and all voice flags are dropped. Both listeners
		// are then told, so no replying tip or voice marker remains.
		QaMsgQueue.getIns().release();
		voiceReplyMap.clear();

		if (onQaTopMsgTipListener != null) {
			onQaTopMsgTipListener.onQaReplyStop();
		}

		if (onQaVoiceReplyListener != null) {
			onQaVoiceReplyListener.updateVoiceReplyValue();
		}
	}

}
