/*
 * Holds server statistics as plain strings: checked and unchecked moment counts, user and comment
 * counts, a best moment position and the user's moment figure. Values are stored and returned
 * unchanged, with no parsing, so callers that need numbers must parse them, and each getter
 * returns null until its setter has run.
 */
package model;

public class Statistic {

	public Statistic() {
	}

	private String checkedMomentCount, uncheckedMomentCount, userCount,
			commentCount, bestMomentPosition, userMoments;

	public void setCheckedMomentCount(String value) {
		this.checkedMomentCount = value;
	}

	public void setUncheckedMomentCount(String value) {
		this.uncheckedMomentCount = value;
	}

	public void setUserCount(String value) {
		this.userCount = value;
	}

	public void setCommentCount(String value) {
		this.commentCount = value;
	}

	public void setBestMomentPosition(String bestMomentPosition) {
		this.bestMomentPosition = bestMomentPosition;
	}

	public void setUserMoments(String userMoments) {
		this.userMoments = userMoments;
	}

	// Getter
	
	public String getCheckedMomentCount() {
		return checkedMomentCount;
	}

	public String getUncheckedMomentCount() {
		return uncheckedMomentCount;
	}
	
	public String getUserCount() {
		return userCount;
	}
	public String getCommentCount(){
		return commentCount;
	}

	public String getBestMomentPosition() {
		return bestMomentPosition;
	}
	public String getUserMoments() {
		return userMoments;
	}
}
