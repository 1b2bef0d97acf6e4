/*
 * Defines a listener for votes and answer cards: vote groups are passed whole for publish, result,
 * submit, delete, deadline and add, while card results and submissions come as int arrays.
 */
package com.gensee.callback;

import com.gensee.card.Card;
import com.gensee.vote.VoteGroup;

public interface IVoteCallBack {

	public void onVotePostUrl(String postUrl, long voteCount);

	public void onVotePublish(VoteGroup voteGroup);

	public void onVotePublishResult(VoteGroup voteGroup);

	public void onVoteSubmit(VoteGroup voteGroup);

	public void onVoteDel(VoteGroup voteGroup);

	public void onVoteDeadline(VoteGroup voteGroup);

	public void onVoteAdd(VoteGroup voteGroup);

	public void onCardPublish(Card card);

	public void onCardResultPublish(int totalCount, int cardId,
			int[] selectItems, int[] selectCounts);

	public void onCardSubmit(long usrId, int[] selectOptionIds);

	public void onVoteJoinConfirm(boolean isSuc);

	public void onCardEnd();
}
