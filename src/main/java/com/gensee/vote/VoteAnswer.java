/*
 * Holds one choice of a vote question, with a deep copy in cloneData and value equality on id,
 * text and correctness.
 */
package com.gensee.vote;

import java.util.Arrays;

/**
 * One choice of a vote question. The engine fills it; m_bChoose is the own selection that
 * voteSubmit sends, m_users the ids of users who chose it.
 */
public class VoteAnswer {
    /**
     * Fields start empty, not null, and equals and hashCode depend on that.
     */
    private String m_strId = "";
    private String m_strText = "";
    private boolean m_bChoose = false;
    private boolean m_bCorrect = false;
    private long[] m_users = new long[0];

    public void setArrayUsers(long[] users) {
        // null is stored as an empty array; any other array is kept as given.
        m_users = users == null ? new long[0] : users;
    }

    public VoteAnswer cloneData() {
        VoteAnswer answer = new VoteAnswer();
        answer.m_strId = m_strId;
        answer.m_strText = m_strText;
        answer.m_bChoose = m_bChoose;
        answer.m_bCorrect = m_bCorrect;
        // Copies the user ids so the clone and this answer do not share an array.
        answer.m_users = Arrays.copyOf(m_users, m_users.length);
        return answer;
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

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean value) {
        m_bChoose = value;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }

    public void setM_bCorrect(boolean value) {
        m_bCorrect = value;
    }

    public long[] getM_users() {
        return m_users;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoteAnswer)) {
            return false;
        }
        VoteAnswer other = (VoteAnswer) obj;
        // Selection and users are not compared, so an answer equals the same answer whether chosen
        // or not.
        return m_strId.equals(other.m_strId) && m_strText.equals(other.m_strText)
                && m_bCorrect == other.m_bCorrect;
    }

    @Override
    public int hashCode() {
        // Uses only id and text, both of which equals compares, so equal answers hash alike; int
        // overflow wraps around.
        return m_strId.hashCode() * 31 + m_strText.hashCode();
    }

    @Override
    public String toString() {
        return "VoteAnswer [m_strId=" + m_strId + ", m_strText=" + m_strText + ", m_bChoose=" + m_bChoose
                + ", m_bCorrect=" + m_bCorrect + ", m_users=" + Arrays.toString(m_users) + "]";
    }
}
