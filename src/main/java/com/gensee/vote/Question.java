/*
 * A vote question holding either free-text replies (Answer) or choices (Option), converted to and
 * from JSON. toJSONObject takes two flags that Vote derives from its action: options adds the
 * choice list, and items adds what the user submitted, which is either the first text answer or
 * the index and id of each selected option. formJson reads the same keys back and appends to any
 * answers and options already present rather than replacing them.
 */
package com.gensee.vote;

import com.gensee.net.AbsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {

    /**
     * Values of type: free text, single choice and multiple choice.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SINGLE = 2;
    public static final int TYPE_MUTI = 3;

    private String id;
    private String question;
    private int added;
    private int score;
    /**
     * A new question counts as free text until setType or formJson changes it.
     */
    private int type = TYPE_TEXT;
    private List<Answer> answers;
    private List<Option> options;
    private String imgsrc;
    private String thumbnail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    /**
     * Creates the list on first use, so getAnswers stays null until something is appended.
     */
    public boolean appendAnswer(Answer answer) {
        if (answers == null) {
            answers = new ArrayList<Answer>();
        }

        return answers.add(answer);
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public boolean appendOption(Option option) {
        if (options == null) {
            options = new ArrayList<Option>();
        }

        return options.add(option);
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
     * The header fields are always written; the flags only control the answers, options and items
     * arrays.
     */
    public JSONObject toJSONObject(boolean options, boolean items) throws JSONException {

        JSONObject obj = new JSONObject().putOpt("id", id).putOpt("question", question).putOpt("type", type).putOpt("thumbnail", thumbnail).putOpt("imgsrc", imgsrc)
                .putOpt("added", added).putOpt("score", score);

        // Only the first answer is sent; with no answers an empty array is still written, so
        // "answers" is present whenever items is true.
        if (type == TYPE_TEXT && items) {
            JSONArray answersA = new JSONArray();
            if (this.answers != null && answers.size() > 0) {
                answersA.put(answers.get(0).toJSONObject());
            }
            obj.putOpt("answers", answersA);
        }

        // A choice question with no options writes neither "options" nor "items", whatever the
        // flags.
        if (type != TYPE_TEXT && this.options != null && this.options.size() > 0) {
            JSONArray optionsA = new JSONArray();
            JSONArray itemsA = new JSONArray();

            Option option;
            for (int i = 0; i < this.options.size(); i++) {
                option = this.options.get(i);
                optionsA.put(option.toJSONObject());
                if (option.isSelect()) {
                    // For options A, B, C with B and C selected, items becomes
                    // [{"index":1,"id":B's id},{"index":2,"id":C's id}].
                    itemsA.put(new JSONObject().putOpt("index", i).putOpt("id", option.getId()));
                }
            }

            if (type != TYPE_TEXT) {
                if (options) {
                    obj.putOpt("options", optionsA);
                }
                if (items) {
                    obj.putOpt("items", itemsA);
                }
            }
        }

        return obj;
    }

    /**
     * Fills this instance and returns it, so a fresh Question can be built and appended in one
     * expression.
     */
    public Question formJson(JSONObject obj) {

        setId(AbsHandler.getJsonString(obj, "id"));
        setQuestion(AbsHandler.getJsonString(obj, "question"));
        setType(AbsHandler.getJsonInt(obj, "type"));
        setAdded(AbsHandler.getJsonInt(obj, "added"));
        setThumbnail(AbsHandler.getJsonString(obj, "thumbnail"));
        setImgsrc(AbsHandler.getJsonString(obj, "imgsrc"));
        setScore(AbsHandler.getJsonInt(obj, "score"));

        JSONArray aArray = AbsHandler.getArray(obj, "answers");
        // A missing array counts as size 0, so the loop is skipped.
        int size = aArray == null ? 0 : aArray.length();
        for (int i = 0; i < size; i++) {
            appendAnswer(new Answer().formJson(AbsHandler.getJSONObj(aArray, i)));
        }

        JSONArray optionsA = AbsHandler.getArray(obj, "options");
        int size2 = optionsA == null ? 0 : optionsA.length();
        for (int i = 0; i < size2; i++) {
            appendOption(new Option().formJson(AbsHandler.getJSONObj(optionsA, i)));
        }

        return this;
    }

}
