/*
 * Holds one vote question with its answers and user ids, and tells whether the question has been
 * answered. cloneData copies it deeply, calling VoteAnswer.cloneData for each answer. equals
 * compares id, text, type and the answers in order.
 */
package com.gensee.vote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One question of a VoteGroup. m_strType is "single", "multi" or "text"; a text question is
 * answered through m_strAnwser, the others by choosing answers.
 */
public class VoteQuestion {
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_TEXT = "text";

    private String m_strId = "";
    private String m_strText = "";
    /**
     * haveAnswer treats any type other than TYPE_TEXT as a choice question.
     */
    private String m_strType = TYPE_SINGLE;
    private String m_strAnwser = "";
    private int m_nScore = 0;
    private List<VoteAnswer> m_answers = new ArrayList<VoteAnswer>();
    private long[] m_users = new long[0];

    /**
     * Appends, like VoteGroup.setArrayQuestions.
     */
    public void setArrayAnswers(VoteAnswer[] answers) {
        // A null array throws NullPointerException from Arrays.asList.
        m_answers.addAll(Arrays.asList(answers));
    }

    public Object[] getArrayAnswers() {
        // Returns a new array on each call, but the answers in it are the same objects.
        return m_answers.toArray();
    }

    public void setArrayUsers(long[] users) {
        m_users = users == null ? new long[0] : users;
    }

    /**
     * A text question counts as answered with a non-empty text, a choice question with one chosen
     * answer.
     */
    public boolean haveAnswer() {
        if (TYPE_TEXT.equals(m_strType)) {
            // Whitespace-only text, such as two spaces, does not count as an answer.
            return m_strAnwser != null && !"".equals(m_strAnwser.trim());
        }
        // Stops at the first chosen answer; a question with no answers returns false.
        for (VoteAnswer answer : m_answers) {
            if (answer.isM_bChoose()) {
                return true;
            }
        }
        return false;
    }

    public VoteQuestion cloneData() {
        VoteQuestion question = new VoteQuestion();
        question.m_strId = m_strId;
        question.m_strText = m_strText;
        question.m_strType = m_strType;
        question.m_strAnwser = m_strAnwser;
        question.m_nScore = m_nScore;
        for (VoteAnswer answer : m_answers) {
            // Each answer is cloned, so choosing in the copy leaves this question's answers
            // unchanged.
            question.m_answers.add(answer.cloneData());
        }
        question.m_users = Arrays.copyOf(m_users, m_users.length);
        return question;
    }

    public String getM_strId() {
        return m_strId;
    }

    public void setM_strId(String value) {
        m_strId = value;
    }

    public String getM_strText() {
        return m_strText;
    }

    public void setM_strText(String value) {
        m_strText = value;
    }

    public String getM_strType() {
        return m_strType;
    }

    public void setM_strType(String value) {
        m_strType = value;
    }

    public String getM_strAnwser() {
        return m_strAnwser;
    }

    public void setM_strAnwser(String value) {
        m_strAnwser = value;
    }

    public List<VoteAnswer> getM_answers() {
        // The live list: changes made through it change this question.
        return m_answers;
    }

    public long[] getM_users() {
        return m_users;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoteQuestion)) {
            return false;
        }
        VoteQuestion other = (VoteQuestion) obj;
        // List.equals compares the answers pairwise, in order, with VoteAnswer.equals; the typed
        // answer, the score and the users are ignored.
        return m_strId.equals(other.m_strId) && m_strText.equals(other.m_strText)
                && m_strType.equals(other.m_strType) && m_answers.equals(other.m_answers);
    }

    @Override
    public int hashCode() {
        return m_strId.hashCode() * 31 + m_strText.hashCode();
    }

    @Override
    public String toString() {
        return "VoteQuestion [m_strId=" + m_strId + ", m_strText=" + m_strText + ", m_strType=" + m_strType
                + ", m_strAnwser=" + m_strAnwser + ", m_answers=" + m_answers + "]";
    }
}
