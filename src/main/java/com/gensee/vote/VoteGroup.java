/*
 * Holds one vote: its questions, the ids of users who submitted, the owner, the force, publish,
 * result and deadline flags, an id, text and a type string. VoteEventImpl uses the id to merge
 * cached updates and the flags to pick which callback to replay. The class also offers a copy with
 * fresh question and user containers, a field-by-field comparison, and answer checks that delegate
 * to each VoteQuestion.
 */
package com.gensee.vote;

import com.gensee.room.RTRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoteGroup {

    /**
     * Defaults to the standard type constant. isEqual compares it with equals.
     */
    private String type = VoteGroupType.VOTE_GROUP_STANDAR;
    private List<VoteQuestion> m_questions = new ArrayList<VoteQuestion>();
    /**
     * Starts as an empty array, so isVoteSubmmit and cloneData work before any users are set.
     */
    private long[] m_users = new long[0];
    private long m_owner = 0;
    private boolean m_bForce = false;
    private boolean m_bPublish = false;
    private boolean m_bPublishResult = false;
    private boolean m_bDeadline = false;
    private String m_strId = "";
    private String m_strText = "";

    /**
     * 判断用户是否提交该投票
     *
     * @return true表示用户提交投票，false用户未提交该投票
     */
    public boolean isVoteSubmmit() {
        boolean bSubmmit = false;
        // Compares each entry with the room's current user id, so the result depends on who is
        // logged in. An empty array gives false.
        for (int i = 0; i < m_users.length; i++) {
            if (m_users[i] == RTRoom.getIns().getUserId()) {
                bSubmmit = true;
                break;
            }
        }

        return bSubmmit;
    }

    /**
     * 获取VoteQuestion的List数组
     */
    public Object[] getArrayQuestions() {
        // toArray returns a new array, so changing it does not alter the list. The elements are
        // the same question objects, though.
        return m_questions.toArray();
    }

    /***
     * VoteGroup设置VoteQuestion
     * @param voteQuestions
     */
    public void setArrayQuestions(VoteQuestion[] voteQuestions) {
        // Appends to the existing questions rather than replacing them, so calling this twice with
        // 2 questions each leaves 4.
        m_questions.addAll(Arrays.asList(voteQuestions));
    }

    /**
     * VoteGroup设置submitUsers
     *
     * @param value
     */
    public void setArrayUsers(long[] value) {
        // Stores the caller's array itself. cloneData is the path that copies it.
        m_users = value;
    }

    /**
     * 克隆VoteGroup数据
     *
     * @return VoteGroup克隆数据
     */
    public VoteGroup cloneData() {
        // Questions are copied through VoteQuestion.cloneData, and the user ids go into a new
        // array, so list or array changes on the copy do not reach this group.
        VoteGroup returnData = new VoteGroup();

        returnData.m_bDeadline = m_bDeadline;
        returnData.m_bForce = m_bForce;
        returnData.m_bPublish = m_bPublish;
        returnData.m_bPublishResult = m_bPublishResult;
        returnData.m_owner = m_owner;

        for (int i = 0; i < m_questions.size(); i++) {
            VoteQuestion question = m_questions.get(i);
            returnData.m_questions.add(question.cloneData());
        }

        returnData.m_strId = m_strId;
        returnData.m_strText = m_strText;

        returnData.m_users = new long[m_users.length];
        for (int i = 0; i < m_users.length; i++) {
            long item = m_users[i];
            returnData.m_users[i] = item;
        }

        returnData.type = type;

        return returnData;
    }

    /**
     * 判断VoteGroup和VoteGroup是否相等
     *
     * @param voteGroup
     * @return true表示相等，false表示不相等
     */
    public boolean isEqual(VoteGroup voteGroup) {
        // Every scalar field and the type are compared. m_users is not part of the comparison.
        if (voteGroup.m_bDeadline != m_bDeadline || voteGroup.m_bForce != m_bForce
                || voteGroup.m_bPublish != m_bPublish
                || voteGroup.m_bPublishResult != m_bPublishResult
                || voteGroup.m_owner != m_owner || !voteGroup.m_strId.equals(m_strId)
                || !voteGroup.m_strText.equals(m_strText) || !voteGroup.type.equals(type)) {
            return false;
        }

        if (m_questions.size() != voteGroup.m_questions.size()) {
            return false;
        }

        // With equal sizes, the groups match if every question of the other group is found in this
        // list by equals, regardless of order. For example, [q1, q2] matches [q2, q1].
        return m_questions.containsAll(voteGroup.m_questions);
    }

    /**
     * 判断用户是否回答问题中的一个或者多个问题
     *
     * @return true表示回答了，false表示没有回答
     */
    public boolean haveAnswer() {
        // Returns on the first answered question. An empty question list gives false.
        for (int i = 0; i < m_questions.size(); i++) {

            VoteQuestion voteQuestion = m_questions.get(i);
            if (voteQuestion.haveAnswer()) {
                return true;
            }

        }

        return false;
    }

    /**
     * 判断是否回答问题中的所有问题
     *
     * @return true表示回答了所有问题，false表示未回答所有问题
     */
    public boolean haveAllAnswer() {
        // Returns on the first unanswered question. An empty question list gives true, unlike
        // haveAnswer.
        for (int i = 0; i < m_questions.size(); i++) {

            VoteQuestion voteQuestion = m_questions.get(i);
            if (!voteQuestion.haveAnswer()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取VOGroup中投票者ID
     */
    public long getM_owner() {
        return m_owner;
    }

    /**
     * VoteGroup中投票者ID
     *
     * @param value
     */
    public void setM_owner(long value) {
        m_owner = value;
    }

    /**
     * 获取投票ID
     */
    public String getM_strId() {
        return m_strId;
    }

    /**
     * VoteGroup设置ID
     *
     * @param value
     */
    public void setM_strId(String value) {
        m_strId = value;
    }

    /**
     * 获取投票主题文本
     */
    public String getM_strText() {
        return m_strText;
    }

    /**
     * VoteGroup设置投票主题文本
     *
     * @param value
     */
    public void setM_strText(String value) {
        m_strText = value;
    }

    /**
     * 获取判断该投票是否被强制
     */
    public boolean isM_bForce() {
        return m_bForce;
    }

    /**
     * VoteGroup设置该投票是否被强制
     *
     * @param value
     */
    public void setM_bForce(boolean value) {
        m_bForce = value;
    }

    /**
     * 判断该投票是否被广播
     */
    public boolean isM_bPublish() {
        return m_bPublish;
    }

    /**
     * VoteGroup设置该投票是否被广播
     *
     * @param value
     */
    public void setM_bPublish(boolean value) {
        m_bPublish = value;
    }

    /**
     * 判断投票结果是否被广播
     */
    public boolean isM_bPublishResult() {
        return m_bPublishResult;
    }

    /**
     * VoteGroup设置投票结果是否被广播
     *
     * @param value
     */
    public void setM_bPublishResult(boolean value) {
        m_bPublishResult = value;
    }

    /**
     * 判断投票是否过期
     */
    public boolean isM_bDeadline() {
        return m_bDeadline;
    }

    /**
     * VoteGroup投票是否过期
     *
     * @param value
     */
    public void setM_bDeadline(boolean value) {
        m_bDeadline = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live list, so callers can change this group's questions through it.
     */
    public List<VoteQuestion> getM_questions() {
        return m_questions;
    }

    public void setM_questions(List<VoteQuestion> m_questions) {
        this.m_questions = m_questions;
    }

    public long[] getM_users() {
        return m_users;
    }

    /**
     * Stores the array reference, the same as setArrayUsers.
     */
    public void setM_users(long[] m_users) {
        this.m_users = m_users;
    }

    /**
     * 投票组类型
     */
    public final static class VoteGroupType {
        /**
         * String values for type, where the standard value is the default assigned to every new
         * group.
         */
        public static final String VOTE_GROUP_STANDAR = "STANDAR";
        public static final String VOTE_GROUP_OTHER = "OTHER";
    }
}
