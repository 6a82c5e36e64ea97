/*
 * One page of a user's family applications. Each MemberApplyRecord maps its int status to an
 * ApplyStatus by code. getApplyStatus scans the enum's values in order and returns the first one
 * whose code equals the status.
 */
package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A user's family applications, oldest first.
 */
public class FamilyMemberApplyRecord extends ListResult<FamilyMemberApplyRecord.MemberApplyRecord> {

	/** An application's state, by the code the server gives it. */
	public enum ApplyStatus {
		/**
		 * The codes run from 1 to 7. A status outside that range, such as the int default 0, has
		 * no constant.
		 */
		PASS(1), REFUSE(2), UNTREATED(3), CANCLE(4), QUIT(5), KICK_OUT(6), DISMISS(7);

		private final int mCode;

		ApplyStatus(int code) {
			mCode = code;
		}
	}

	public static class MemberApplyRecord implements Serializable {
		private String _id;
		private int status;
		private long family_id;
		private String family_name;
		private String family_pic;
		private long last_modify;

		public String getApplyId() {
			return _id;
		}

		public int getStatus() {
			return status;
		}

		public ApplyStatus getApplyStatus() {
			for (ApplyStatus applyStatus : ApplyStatus.values()) {
				if (applyStatus.mCode == status) {
					return applyStatus;
				}
			}
			// An unknown code gives null, so callers of getApplyStatus must handle it; getStatus
			// still returns the raw number.
			return null;
		}

		public long getFamilyId() {
			return family_id;
		}

		public String getFamilyName() {
			return family_name;
		}

		public String getFamilyPic() {
			return family_pic;
		}

		public long getLastModify() {
			return last_modify;
		}
	}
}
