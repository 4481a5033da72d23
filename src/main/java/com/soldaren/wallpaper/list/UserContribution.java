/*
 * Shares one UserContributionList between callers by reference count. The first userList call
 * builds it, later arguments are ignored, and the last releaseList drops it.
 */
package com.soldaren.wallpaper.list;

public enum UserContribution {
	Ins;

	private int refCount = 0;
	private UserContributionList userListCache = null;

	public void releaseList() {
		synchronized (this) {
			if (refCount == 0) {
				return;
			}

			refCount--;
			if (refCount == 0) {
				userListCache = null;
			}
		}
	}

	public UserContributionList userList(int tid, String utoken) {
		synchronized (this) {
			if (userListCache == null) {
				userListCache = new UserContributionList(tid, utoken);
			}
			refCount ++;
			return userListCache;
		}
	}
}
