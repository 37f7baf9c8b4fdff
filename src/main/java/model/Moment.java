/*
 * Holds one posted moment with its author, text, vote counts, comments and link, and orders
 * moments by numeric id. Most fields are kept as strings; only the two vote counts are parsed to
 * int when set, and getProCount and getContraCount turn them back into text. Several fields, such
 * as checked, textId and dateTime, have setters but no getter here.
 */
package model;

import java.io.Serializable;
import java.util.List;

public class Moment implements Serializable, Comparable<Moment> {

	private static final long serialVersionUID = 1L;

	private int votesUp, votesDown;
	/**
	 * commentsCount holds the comment count as text, apart from the comments list.
	 */
	private String userName, text, commentsCount, city, userId, checked, textId,
			votes, momentId, dateTime, momentUrl;

	/**
	 * The list is stored and returned as given, with no copy.
	 */
	private List<Comment> comments;

	public Moment() {
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCommentsData(List<Comment> comments) {
		this.comments = comments;
	}

	public void setVotes(String value) {
		votes = value;
	}

	/**
	 * Integer.parseInt means a null or non-numeric value throws NumberFormatException while the
	 * object is being filled.
	 */
	public void setVotesUp(String votesUp) {
		this.votesUp = Integer.parseInt(votesUp);
	}

	public void setVotesDown(String votesDown) {
		this.votesDown = Integer.parseInt(votesDown);
	}

	public void setTextId(String textId) {
		this.textId = textId;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setMomentUrl(String momentUrl) {
		this.momentUrl = momentUrl;
	}

	// Getter

	public CharSequence getUserAndCity() {
		// A null or empty city drops the separator, e.g. city "" gives just the user name rather
		// than "name / ".
		if (city != null && !city.equals("")) {
			return userName + " / " + city;
		} else {
			return userName;
		}
	}

	public String getText() {
		return text;
	}

	public String getProCount() {
		return Integer.toString(votesUp);
	}

	public String getContraCount() {
		return Integer.toString(votesDown);
	}

	public CharSequence getCommentsCount() {
		return commentsCount;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public String getMomentId() {
		return momentId;
	}

	public String getMomentUrl() {
		return momentUrl;
	}

	@Override
	public int compareTo(Moment another) {
		// Ids are parsed as int, so a null or non-numeric id throws; comparing instead of
		// subtracting keeps large ids from overflowing.
		int mThis = Integer.parseInt(this.getMomentId());
		int mAnother = Integer.parseInt(another.getMomentId());
		return mThis < mAnother ? -1 : mThis > mAnother ? 1 : 0;
	}
}
