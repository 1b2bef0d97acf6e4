/*
 * Holds one Q&A question's data together with its answers, in insertion order. Equality and
 * hashing use only the question id, so two instances with the same id count as the same question
 * in sets and maps. A single byte of voice-reply flags is decoded bit by bit by three query
 * methods.
 */
package com.gensee.qa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QaQuestion {

	private String strQuestionId = "";//问题编号 
	private String strQuestionContent = "";//问题内容 
	private String strQuestionOwnerName = "";//提问者昵称 
	private long llQuestionOwnerId = 0; //提问者编号 拥有者ID 
	private int dwQuestionSerialNumber = 0;//提问序列号 
	private long dwQuestionTime = 0; // 时间 
	private boolean bPublished = false;//发布 表示是否向所有人公开 , 自己提的问题可以不公开
	private boolean bPushed = false;//推送 
	/**
	 * Bit field of voice-reply flags: 0x1 is read by isReplyByVoice, 0x2 by isRepliedByVoice and
	 * 0x4 by isNowReplyingByVoice. The bits are independent, so 6 sets both 0x2 and 0x4.
	 */
	private byte m_bTaggedAudio = 0;
	private long llTaggedUser = 0;
	/**
	 * Has no initializer, so it stays null until set, unlike the other string fields, which start
	 * empty.
	 */
	private String strTaggedUserName;
	/**
	 * Answers keep their insertion order, and getLatestAnswer treats the last element as the
	 * newest.
	 */
	private List<QaAnswer> qaAnswerList = new ArrayList<QaAnswer>();

	public QaAnswer getLatestAnswer() {
		// An empty list yields a fresh QaAnswer instead of null, so callers need no null check.
		// That placeholder is not added to the list.
		return qaAnswerList.size()  > 0 ? qaAnswerList.get(qaAnswerList.size() - 1) : new QaAnswer();
	}

	public void setArrayQaAnswers(QaAnswer[] qaAnswer) {
		// Appends rather than replaces, despite the setter name, so calling it twice with the same
		// array stores each answer twice.
		qaAnswerList.addAll(Arrays.asList(qaAnswer));
	}

	public String getStrQuestionId() {
		return strQuestionId;
	}
	public void setStrQuestionId(String strQuestionId) {
		this.strQuestionId = strQuestionId;
	}
	public String getStrQuestionContent() {
		return strQuestionContent;
	}
	public void setStrQuestionContent(String strQuestionContent) {
		this.strQuestionContent = strQuestionContent;
	}
	public String getStrQuestionOwnerName() {
		return strQuestionOwnerName;
	}
	public void setStrQuestionOwnerName(String strQuestionOwnerName) {
		this.strQuestionOwnerName = strQuestionOwnerName;
	}
	public long getLlQuestionOwnerId() {
		return llQuestionOwnerId;
	}
	public void setLlQuestionOwnerId(long llQuestionOwnerId) {
		this.llQuestionOwnerId = llQuestionOwnerId;
	}
	public int getDwQuestionSerialNumber() {
		return dwQuestionSerialNumber;
	}
	public void setDwQuestionSerialNumber(int dwQuestionSerialNumber) {
		this.dwQuestionSerialNumber = dwQuestionSerialNumber;
	}
	public long getDwQuestionTime() {
		return dwQuestionTime;
	}
	public void setDwQuestionTime(long dwQuestionTime) {
		this.dwQuestionTime = dwQuestionTime;
	}
	public boolean isbPublished() {
		return bPublished;
	}
	public void setbPublished(boolean bPublished) {
		this.bPublished = bPublished;
	}
	public boolean isbPushed() {
		return bPushed;
	}
	public void setbPushed(boolean bPushed) {
		this.bPushed = bPushed;
	}

	public long getLlTaggedUser() {
		return llTaggedUser;
	}
	public void setLlTaggedUser(long llTaggedUser) {
		this.llTaggedUser = llTaggedUser;
	}
	public String getStrTaggedUserName() {
		return strTaggedUserName;
	}
	public void setStrTaggedUserName(String strTaggedUserName) {
		this.strTaggedUserName = strTaggedUserName;
	}
	public List<QaAnswer> getQaAnswerList() {
		// Returns the live list, not a copy, so changes made by callers change this question's
		// answers.
		return qaAnswerList;
	}
	public void setQaAnswerList(List<QaAnswer> qaAnswerList) {
		// Stores the given list by reference, so later appends through setArrayQaAnswers also show
		// up in the caller's list.
		this.qaAnswerList = qaAnswerList;
	}

	public byte getTaggedAudio() {
		return m_bTaggedAudio;
	}

	public void setM_bTaggedAudio(byte m_bTaggedAudio) {
		this.m_bTaggedAudio = m_bTaggedAudio;
	}


	public boolean isNowReplyingByVoice() {
		// For example, 5 (0x4|0x1) makes this and isReplyByVoice true, while isRepliedByVoice is
		// false.
		return (m_bTaggedAudio & 0x4) == 0x4;
	}

	public boolean isRepliedByVoice() {
		return (m_bTaggedAudio & 0x2) == 0x2;
	}

	public boolean isReplyByVoice() {
		return (m_bTaggedAudio & 0x1) == 0x1;
	}

	@Override
	public String toString() {
		return "QaQuestion [strQuestionId=" + strQuestionId
				+ ", strQuestionContent=" + strQuestionContent
				+ ", strQuestionOwnerName=" + strQuestionOwnerName
				+ ", llQuestionOwnerId=" + llQuestionOwnerId
				+ ", dwQuestionSerialNumber=" + dwQuestionSerialNumber
				+ ", dwQuestionTime=" + dwQuestionTime + ", bPublished="
				+ bPublished + ", bPushed=" + bPushed + ", llTaggedUser="
				+ llTaggedUser + ", strTaggedUserName=" + strTaggedUserName
				+ ", m_bTaggedAudio=" + m_bTaggedAudio + ", qaAnswerList="
				+ qaAnswerList + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, which matches equals. A null id hashes to 31.
		result = prime * result
				+ ((strQuestionId == null) ? 0 : strQuestionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QaQuestion other = (QaQuestion) obj;
		// Two null ids count as equal, and equal ids make questions equal even when their content
		// or answers differ.
		if (strQuestionId == null) {
			if (other.strQuestionId != null)
				return false;
		} else if (!strQuestionId.equals(other.strQuestionId))
			return false;
		return true;
	}
}
