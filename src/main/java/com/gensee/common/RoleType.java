/*
 * Defines one bit per role so roles can be combined in a single mask, with tests for each bit and
 * a comparison over the three lowest bits.
 */
package com.gensee.common;

public class RoleType {

	/**
	 * 主持人
	 */
	public final static int ROLE_HOST = 1;
	/**
	 * 主讲人
	 */
	public final static int ROLE_PRESENT = 1 << 1;
	/**
	 * 讨论组人员
	 */
	public final static int ROLE_PANELIST = 1 << 2;
	/**
	 * 参会者
	 */
	public final static int ROLE_ATTENDEE = 1 << 3;
	/**
	 * WEB端参会者
	 */
	public final static int ROLE_ATTENDEE_WEB = 1 << 4;
	/**
	 * LOD用户
	 */
	public final static int ROLE_LOD = 1 << 5;

	public static boolean isHost(int role) {
		// Each test checks only its own bit, so a mask of 9 is both host and attendee.
		return (role & ROLE_HOST) == ROLE_HOST;
	}

	public static boolean isPresentor(int role) {
		return (role & ROLE_PRESENT) == ROLE_PRESENT;
	}

	public static boolean isPanelist(int role) {
		return (role & ROLE_PANELIST) == ROLE_PANELIST;
	}

	public static boolean isAttendee(int role) {
		return (role & ROLE_ATTENDEE) == ROLE_ATTENDEE;
	}

	public static boolean isAttendeeWeb(int role) {
		return (role & ROLE_ATTENDEE_WEB) == ROLE_ATTENDEE_WEB;
	}

	public static boolean isLodUser(int role) {
		return (role & ROLE_LOD) == ROLE_LOD;
	}

	/**
	 * 从最低位起比较前三个角色位，在第一个不同的位上，
	 * teacherViewRole 为1而 grantedRole 为0时返回 true
	 */
	public static boolean isRoleGreater(int grantedRole, int teacherViewRole) {
		// For example, with granted 6 and teacher view 1 the first differing bit is bit 0, where
		// teacher view has 1, so the result is true. Equal low bits give false.
		for (int i = 0; i < 3; ++i) {
			if ((teacherViewRole >> i & 1) != (grantedRole >> i & 1)) {
				if ((teacherViewRole >> i & 1) > (grantedRole >> i & 1))
					return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * Any one of the three lowest role bits is enough, so masks 1, 2, 4 or any mix of them
	 * qualify.
	 */
	public static boolean isMiniClassTeacher(int role) {
		return isHost(role) || isPresentor(role) || isPanelist(role);
	}
}
