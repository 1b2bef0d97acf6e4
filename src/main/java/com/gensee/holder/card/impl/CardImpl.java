/*
 * Relays card events from the vote side to one registered OnCardHolderListener. Publish,
 * result-publish and end events are passed on unchanged, and submit events are dropped. Nothing is
 * forwarded until a listener is set.
 */
package com.gensee.holder.card.impl;

import com.gensee.card.Card;
import com.gensee.holder.vote.impl.VoteImpl;

public class CardImpl implements VoteImpl.OnCardImplListener {

	@Override
	public void onCardPublish(Card cardPublish) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardPublish(cardPublish);
        }
	}

    @Override
    public void onCardSubmit(long submitID, int[] itemSelect) {
    }

    @Override
    public void onCardResultPublish(int cardidput, int switcher, int[] resultnums, int[] cardIds) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardResultPublish(cardidput, switcher, resultnums, cardIds);
        }
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardEnd();
        }
    }

    /**
     * Holds one downstream listener. Setting a new one replaces the old one, and null turns all
     * forwarding off.
     */
    private OnCardHolderListener onCardHolderListener;

    public void setOnCardHolderListener(OnCardHolderListener onCardHolderListener) {
        this.onCardHolderListener = onCardHolderListener;
    }

    public interface OnCardHolderListener {
        /**
         * 收到卡片推送通知
         */
        void onCardPublish(Card cardPublish);

        void onCardEnd();

        void onCardResultPublish(int cardid, int switcher, int[] agrs, int[] cardIds);
    }

}
