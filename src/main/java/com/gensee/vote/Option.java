/*
 * One answer choice of a vote question, written out by toJSONObject and rebuilt by formJson under
 * the same six keys: id, correct, userCount, thumbnail, imgsrc and text. isSelect is not among
 * them; it marks a choice the local user picked, and Question reads it to build the items it
 * sends.
 */
package com.gensee.vote;

import com.gensee.net.AbsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Option {

	private String  id;
	private String  text;
	private boolean isCorrect;
	private int     userCount;
	private String  thumbnail;
	private String  imgsrc;

	/**
	 * for vote commited
	 */
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public JSONObject toJSONObject() throws JSONException {
		// putOpt skips null values, so a null string field leaves its key out, while correct and
		// userCount are always written.
		JSONObject obj = new JSONObject().putOpt("id", id).putOpt("correct", isCorrect).putOpt("userCount", userCount).putOpt("thumbnail", thumbnail).putOpt("imgsrc", imgsrc)
				.putOpt("text", text);

		return obj;
	}

	/**
	 * Overwrites every serialised field of this instance and returns it for chaining; isSelect
	 * keeps its current value.
	 */
	public Option formJson(JSONObject obj) {

		setId(AbsHandler.getJsonString(obj, "id"));
		setCorrect(AbsHandler.getJsonBool(obj, "correct"));
		setUserCount(AbsHandler.getJsonInt(obj, "userCount"));
		setThumbnail(AbsHandler.getJsonString(obj, "thumbnail"));
		setImgsrc(AbsHandler.getJsonString(obj, "imgsrc"));
		setText(AbsHandler.getJsonString(obj, "text"));

		return this;
	}

}
