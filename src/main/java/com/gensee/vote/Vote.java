/*
 * A vote or quiz message sent as an EventbuTask named "vote". toJson writes the superclass fields
 * first, then the vote fields, then the questions; fromJson fills the fields from a received JSON
 * object. action decides what each question contributes: "vote_publish" sends the options without
 * the user's picks, "vote_answer" sends the picks or text answer without the options, and any
 * other action sends neither. A new Vote starts as a card-module answer addressed to all
 * destinations.
 */
package com.gensee.vote;

import com.gensee.eventbu.EventbuTask;
import com.gensee.net.AbsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vote extends EventbuTask {

	public static final String MODULE_PAPER = "paper";
	public static final String MODULE_CARD = "card";
	public static final String MODULE_THIRD = "THIRD";

	// dst
	public static final String DST_WEB = "web";
	public static final String DST_RT = "rt";
	public static final String DST_ALL = "all";

	public static final String ACTION_PUBLISH = "vote_publish";
	public static final String ACTION_DEADLINE = "vote_deadline";
	public static final String ACTION_ANSWER = "vote_answer";

	/**
	 * Defaults used until a setter or fromJson replaces them.
	 */
	private String module = MODULE_CARD;
	private String dst = DST_ALL;
	private String voteId;
	private String action = ACTION_ANSWER;
	private String title;
	private List<Question> questions;
	private int timelimit;
	private String imgsrc;
	private String thumbnail;

	public Vote() {
		super("vote");
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getVoteId() {
		return voteId;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public boolean appendQuestion(Question question) {
		if (questions == null) {
			questions = new ArrayList<Question>();
		}

		return questions.add(question);
	}

	public int getTimelimit() {
		return timelimit;
	}

	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Appends to the caller's builder and returns that same builder.
	 */
	@Override
	public StringBuilder toJson(StringBuilder stringBuilder) throws JSONException {
		super.toJson(stringBuilder);
		putValue(stringBuilder, "module", module);
		putValue(stringBuilder, "voteId", voteId);
		putValue(stringBuilder, "action", action);
		putValue(stringBuilder, "title", title);
		// timelimit goes out as text, e.g. 60 becomes "60".
		putValue(stringBuilder, "timelimit", String.valueOf(timelimit));
		putValue(stringBuilder, "imgsrc", imgsrc);
		putValue(stringBuilder, "thumbnail", thumbnail);
		putValue(stringBuilder, "dst", dst);
		if (questions != null && questions.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (Question question : questions) {
				// Exactly one of the two flags can be true, because action matches at most one of
				// the constants.
				jsonArray.put(question.toJSONObject(ACTION_PUBLISH.equals(action), ACTION_ANSWER.equals(action)));
			}
			// The "questions" key is left out entirely when the list is null or empty.
			putJSONObjValue(stringBuilder, "questions", jsonArray.toString());
		}
		return stringBuilder;
	}

	/**
	 * Reads the vote id from "id", not from the "voteId" key that toJson writes; action, dst,
	 * imgsrc and thumbnail are not read and keep their current values, and questions are appended
	 * to any existing list. A null argument leaves the object unchanged.
	 */
	public Vote fromJson(JSONObject json) {
		if (json != null) {
			setModule(AbsHandler.getJsonString(json, "module"));
			setVoteId(AbsHandler.getJsonString(json, "id"));
			setTitle(AbsHandler.getJsonString(json, "title"));
			// albUrl and serviceType go to setters inherited from EventbuTask.
			setAlbUrl(AbsHandler.getJsonString(json, "albUrl"));
			setTimelimit(AbsHandler.getJsonInt(json, "timelimit"));
			setServiceType(AbsHandler.getJsonString(json, "serviceType"));

			JSONArray qArray = AbsHandler.getArray(json, "questions");
			int size = qArray == null ? 0 : qArray.length();
			for (int i = 0; i < size; i++) {
				appendQuestion(new Question().formJson(AbsHandler.getJSONObj(qArray, i)));
			}
		}

		return this;
	}

}
