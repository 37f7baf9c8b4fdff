/*
 * Holds one comment on a moment, storing its timestamp as parsed Unix seconds and building a user,
 * city and date caption.
 */
package model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment implements Serializable {

	private  String comment,commentId, userName, city,userId;
	private  long dateTime;
	private String momentId;

	public Comment() {
	}

	public void setCommentId(String value) {
		commentId = value;
		
	}
	public void setUserName(String value) {
		userName = value;
	}

	public void setUserId(String value) {
		userId = value;
	}

	/**
	 * Parsing happens at set time, so a null or non-numeric value throws NumberFormatException
	 * here rather than when formatting.
	 */
	public void setDateTime(String value) {
		dateTime = Long.parseLong(value);
	}

	public void setComment(String value) {
		comment = value;
	}

	public void setMomentId(String value) {
		momentId = value;
	}

	public void setCity(String value) {
		city = value;		
	}
	
	//GETTER
	public String getText() {
		return comment;
	}
	/**
	 * Gives e.g. "name / city / 05.03.2014"; a null user name or city appears as the text null.
	 */
	public String getUserAndCityAndDate() {
		
		return userName +   " / " + city + " / " + getDate();
	}
	
	private String getDate() {
		// Seconds times 1000 give the milliseconds Date expects.
		Date d = new Date(dateTime*1000);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(d);
	}
}
