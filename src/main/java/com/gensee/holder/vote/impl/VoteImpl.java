/*
 * Collects published votes and vote results into a queue and shows them one at a time through
 * OnVoteReceiverHolderListener, and passes card events on to OnCardImplListener. addVoteGroup and
 * popNextVoteGroup both take the object lock before touching the queue and the bNeedPop flag.
 * After a group is handed to the listener, no other group is shown until popNextVoteGroup is
 * called. Vote ids whose result was published or whose deadline passed are kept so isVoteFinish
 * can answer. Before a vote group is shown, and on card publish, end and result, the RTLive pop
 * window is dismissed.
 */
package com.gensee.holder.vote.impl;

import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.core.RTLive;
import com.gensee.vote.VoteGroup;

import java.util.ArrayList;
import java.util.List;

public class VoteImpl implements IVoteCallBack {

	public interface OnVoteReceiverHolderListener {
		public void onPopVoteGroup(VoteGroup voteGroup);
	}

	private OnVoteReceiverHolderListener onVoteReceiverHolderListener;

	/**
	 * True while nothing is on screen. _popVoteGroup clears it after a hand-off, and only
	 * popNextVoteGroup sets it again, so groups that arrive in between wait in voteGroupList.
	 */
	private boolean bNeedPop = true;
	private List<VoteGroup> voteGroupList = new ArrayList<VoteGroup>();

	/**
	 * Each id is stored at most once, because both adders check contains before add.
	 */
	private List<String> haveFinishList = new ArrayList<String>();

	/**
	 * The lock that guards voteGroupList and bNeedPop.
	 */
	private Object object = new Object();

	public VoteImpl() {
		bNeedPop = true;
	}

	public void setOnVoteReceiverHolderListener(
			OnVoteReceiverHolderListener onVoteReceiverHolderListener) {
		this.onVoteReceiverHolderListener = onVoteReceiverHolderListener;
	}

	public boolean isVoteFinish(String votId) {
		return haveFinishList.contains(votId);
	}

	private void addVoteGroup(VoteGroup voteGroup) {
		synchronized (object) {
			voteGroupList.add(voteGroup);
			_popVoteGroup();
		}
	}

	/**
	 * Callers must hold the object lock. For example, two publishes arrive while a listener is
	 * set: the first is removed and shown and bNeedPop becomes false, and the second stays at
	 * index 0 until popNextVoteGroup. With no listener set, groups pile up and none are dropped.
	 */
	private void _popVoteGroup() {
		int nSize = voteGroupList.size();
		if (nSize > 0 && onVoteReceiverHolderListener != null && bNeedPop) {
			dismissPopMoreWindow();
			VoteGroup mVoteGroup = voteGroupList.remove(0);
			onVoteReceiverHolderListener.onPopVoteGroup(mVoteGroup);
			bNeedPop = false;
		}
	}

	public void popNextVoteGroup(boolean bTrue) {
		synchronized (object) {
			bNeedPop = true;
			_popVoteGroup();
		}
	}

	@Override
	public void onVoteJoinConfirm(boolean bRet) {
	}

	@Override
	public void onVoteAdd(VoteGroup voteGroup) {
	}

	@Override
	public void onVoteDel(VoteGroup voteGroup) {
	}

	@Override
	public void onVotePublish(VoteGroup voteGroup) {
		addVoteGroup(voteGroup);
	}

	@Override
	public void onVotePublishResult(VoteGroup voteGroup) {
		// A published result both marks the vote finished and queues the group to be shown, so it
		// goes through the same one-at-a-time gate as a new vote.
		if (!haveFinishList.contains(voteGroup.getM_strId())) {
			haveFinishList.add(voteGroup.getM_strId());
		}
		addVoteGroup(voteGroup);
	}

	@Override
	public void onVoteSubmit(VoteGroup voteGroup) {
	}

	@Override
	public void onVoteDeadline(VoteGroup voteGroup) {
		// A deadline only marks the vote finished. Nothing is queued or shown.
		if (!haveFinishList.contains(voteGroup.getM_strId())) {
			haveFinishList.add(voteGroup.getM_strId());
		}
	}

	@Override
	public void onVotePostUrl(String strURL, long optUser) {
	}

	// Card Begin
	private OnCardImplListener onCardImplListener;

	public interface OnCardImplListener {
		public void onCardPublish(Card card);

		public void onCardSubmit(long userId, int[] itemids);

		public void onCardEnd();

		public void onCardResultPublish(int nTotalUser, int nSubmitted,
										int[] counts, int[] itemIds);
	}

	public void setOnCardImplListener(OnCardImplListener onCardImplListener) {
		this.onCardImplListener = onCardImplListener;
	}

	@Override
	public void onCardPublish(Card card) {
		// The pop window is closed before the card listener is told, so the card does not show on
		// top of it.
		dismissPopMoreWindow();
		if (onCardImplListener != null) {
			onCardImplListener.onCardPublish(card);
		}
	}

	@Override
	public void onCardSubmit(long userId, int[] itemids) {
		if (onCardImplListener != null) {
			onCardImplListener.onCardSubmit(userId, itemids);
		}
	}

	@Override
	public void onCardEnd() {
		dismissPopMoreWindow();
		if (onCardImplListener != null) {
			onCardImplListener.onCardEnd();
		}
	}

	@Override
	public void onCardResultPublish(int nTotalUser, int nSubmitted,
			int[] counts, int[] itemIds) {
		dismissPopMoreWindow();
		if (onCardImplListener != null) {
			onCardImplListener.onCardResultPublish(nTotalUser, nSubmitted,
					counts, itemIds);
		}

	}

	private void dismissPopMoreWindow() {
		RTLive.getIns().dismissPopWindow();
	}
	// Card End

}
