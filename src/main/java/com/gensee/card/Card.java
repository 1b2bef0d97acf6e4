/*
 * Holds an answer card: its option type, a timeout and the answer items, kept in two lists that
 * setAnswerItem fills together and that are copied out as arrays.
 */
package com.gensee.card;

import java.util.ArrayList;
import java.util.List;

public class Card {

	public static final int CARD_SINGLE_OPTION = 1;
	public static final int CARD_MULTI_OPTION = 2;

	private List<Integer> itemids = new ArrayList<Integer>();
	private List<String> itemTexts = new ArrayList<String>();

	/**
	 * Zero until set; neither CARD constant is zero.
	 */
	private int type = 0;

	private int timeout = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Both lists grow in one call, so index i in getItemIds and getItemTexts is the same answer;
	 * duplicate ids are kept.
	 */
	public void setAnswerItem(int answerId, String answerText) {
		itemids.add(answerId);
		itemTexts.add(answerText);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int[] getItemIds() {
		int i = 0;
		// A fresh array is built on each call; a card with no items gives a zero-length array.
		int[] ids = new int[itemids.size()];
		for (int id : itemids) {
			ids[i] = id;
			i++;
		}
		return ids;
	}

	public String[] getItemTexts() {
		String[] idTexts = new String[itemTexts.size()];
		int i = 0;
		for (String id : itemTexts) {
			idTexts[i] = id;
			i++;
		}
		return idTexts;
	}

	@Override
	public String toString() {
		return "Card [type=" + type + ", itemids=" + itemids + ", itemTexts="
				+ itemTexts + ", timeout=" + timeout + "]";
	}

}
