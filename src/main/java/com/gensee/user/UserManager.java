/*
 * Keeps a lock-guarded map of users keyed by id, fed by join, leave and update events, and hands
 * out list snapshots for display. Each writer takes the write lock, changes the map, releases the
 * lock, then calls the registered view callback. List getters copy entries under the read lock, so
 * callers iterate without holding it. The record passed on the local user's join is kept
 * separately and backs the local-role queries, which give false or an empty string until then.
 */
package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserManager {
	/**
	 * Created lazily by getIns and shared by every caller.
	 */
	private static UserManager ins = null;

	private HashMap<Long, UserInfo> userMap;

	private ReentrantReadWriteLock userLock = new ReentrantReadWriteLock();

	private UpdateUserInterface updateUserInterface;

	/**
	 * Replaces any earlier callback; passing null turns notifications off.
	 */
	public void seUpdateUserInterface(UpdateUserInterface updateUserInterface) {
		this.updateUserInterface = updateUserInterface;
	}

	/**
	 * Callers invoke this only after releasing the write lock, so the view callback runs without
	 * blocking other readers or writers.
	 */
	private void updateUserView() {
		if (updateUserInterface != null) {
			updateUserInterface.updateUserView();
		}
	}

	public interface UpdateUserInterface {
		void updateUserView();
	}

	public static UserManager getIns() {
		// The outer check skips the monitor once the instance exists; the inner check stops a
		// second thread that waited on the monitor from creating another one.
		if (ins == null) {
			synchronized (UserManager.class) {
				if (ins == null) {
					ins = new UserManager();
				}
			}
		}
		return ins;
	}

	private UserManager() {
		userMap = new HashMap<Long, UserInfo>(8);
	}

	private UserInfo localInfo;

	public void userJoin(UserInfo user, long localUserId) {
		// A null user is ignored and the view is not notified.
		if (user != null) {
			userLock.writeLock().lock();
			try {
				long userId = user.getId();
				// The local record is taken from the incoming object, whether or not the id is
				// already in the map.
				if (localUserId == userId) {
					localInfo = user;
				}

				UserInfo oldUser = userMap.get(userId);
				// An existing id keeps its stored object and is handed the new data through
				// copyUser, so the map entry is not replaced.
				if (oldUser == null) {
					userMap.put(userId, user);
				} else {
					oldUser.copyUser(user);
				}
			} finally {
				userLock.writeLock().unlock();
			}
			updateUserView();
		}
	}

	public void userLeave(long userId) {
		userLock.writeLock().lock();
		try {
			// Removing an unknown id changes nothing, but the view is still notified below.
			userMap.remove(userId);
		} finally {
			userLock.writeLock().unlock();
		}

		updateUserView();
	}

	public void userUpdate(UserInfo user, int updateFlag) {
		userLock.writeLock().lock();
		try {
			// user must be non-null. An id not already in the map is not added, yet the view is
			// still notified.
			UserInfo oldUser = userMap.get(user.getId());
			if (oldUser != null) {
				oldUser.copyUser(user);
			}
		} finally {
			userLock.writeLock().unlock();
		}

		updateUserView();
	}

	/**
	 * 获取除主持人和嘉宾以外的成员列表
	 */
	public List<UserInfo> getStudentUserList() {
		List<UserInfo> returnList = new ArrayList<UserInfo>();
		userLock.readLock().lock();
		try {
			Set<Map.Entry<Long, UserInfo>> sets = userMap.entrySet();
			UserInfo user = null;
			for (Map.Entry<Long, UserInfo> set : sets) {
				user = set.getValue();
				// Only hosts and panelists are left out; a presenter who is neither still appears.
				if (!user.IsHost() && !user.IsPanelist()) {
					returnList.add(user);
				}
			}
		} finally {
			userLock.readLock().unlock();
		}

		return returnList;
	}

	public List<UserInfo> getUserList() {
		List<UserInfo> returnList = new ArrayList<UserInfo>();
		userLock.readLock().lock();
		try {
			Set<Map.Entry<Long, UserInfo>> sets = userMap.entrySet();
			for (Map.Entry<Long, UserInfo> set : sets) {
				returnList.add(set.getValue());
			}
		} finally {
			userLock.readLock().unlock();
		}
		return returnList;
	}

	public List<UserInfo> getSortUserList() {
		List<UserInfo> userList = getUserList();
		// Sorting works on the fresh copy, so the map is untouched.
		Collections.sort(userList, new ComparatorSortUtil());
		return userList;
	}

	public UserInfo getUserByUserId(long userId) {
		userLock.readLock().lock();
		try {
			// Returns the stored object itself, or null when the id is absent.
			return userMap.get(userId);
		} finally {
			userLock.readLock().unlock();
		}
	}

	public String getUserNameByUserId(long userId) {
		UserInfo info = getUserByUserId(userId);
		if (info != null) {
			return info.getName();
		}
		return "";
	}

	public void clear() {
		userLock.writeLock().lock();
		try {
			// Leaves localInfo set and does not notify the view.
			userMap.clear();
		} finally {
			userLock.writeLock().unlock();
		}
	}

	public UserInfo getMyUserInfo() {
		return localInfo;
	}

	public boolean isHost() {
		return localInfo == null ? false : localInfo.IsHost();
	}

	public boolean isPanlist() {
		return localInfo == null ? false : localInfo.IsPanelist();
	}

	public boolean isHandUp() {
		return localInfo == null ? false : localInfo.IsHandup();
	}

	public String getLocalName() {
		return localInfo == null ? "" : localInfo.getName();
	}

	/**
	 * Orders users by role (host, presenter, panelist), then the local user,
	 * raised hands, client type, and finally by name.
	 */
	private class ComparatorSortUtil implements Comparator<UserInfo> {

		/**
		 * Each role check returns as soon as only one of lhs and rhs has the role, so a user with
		 * that role sorts ahead of one without it. The local user is matched by id, and name order
		 * applies only when every earlier check falls through.
		 */
		@Override
		public int compare(UserInfo lhs, UserInfo rhs) {
			if (!lhs.IsHost()) {
				if (rhs.IsHost()) {
					return 1;
				}
			} else if (!rhs.IsHost()) {
				return -1;
			}

			if (!lhs.IsPresentor()) {
				if (rhs.IsPresentor()) {
					return 1;
				}
			} else if (!rhs.IsPresentor()) {
				return -1;
			}

			if (!lhs.IsPanelist()) {
				if (rhs.IsPanelist()) {
					return 1;
				}
			} else if (!rhs.IsPanelist()) {
				return -1;
			}

			// Reached only when both users match on host, presenter and panelist roles.
			if (null != localInfo) {
				if (lhs.getId() == localInfo.getId()) {
					return -1;
				}

				if (rhs.getId() == localInfo.getId()) {
					return 1;
				}
			}

			boolean lIsHandUp = lhs.IsHandup();
			boolean rIsHandUp = rhs.IsHandup();
			// For example, two plain attendees where only rhs has a raised hand: lIsHandUp is
			// false, so the method returns 1 and rhs sorts first.
			if (lIsHandUp != rIsHandUp) {
				if (lIsHandUp) {
					return -1;
				}

				if (rIsHandUp) {
					return 1;
				}
			}

			if (!lhs.IsAttendee()) {
				if (rhs.IsAttendee()) {
					return 1;
				}
			} else if (!rhs.IsAttendee()) {
				return -1;
			}

			if (!lhs.IsAttendeeWeb()) {
				if (rhs.IsAttendeeWeb()) {
					return 1;
				}
			} else if (!rhs.IsAttendeeWeb()) {
				return -1;
			}

			if (!lhs.IsLodUser()) {
				if (rhs.IsLodUser()) {
					return 1;
				}
			} else if (!rhs.IsLodUser()) {
				return -1;
			}

			// Case-sensitive String.compareTo; equal names give 0, so the sort keeps such users in
			// their copied order.
			return lhs.getName().compareTo(rhs.getName());
		}
	}

}
