/*
 * Holds one chat message with its sender, text and a timestamp string, and orders messages by
 * their numeric message id.
 */
package model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatEntry implements Serializable, Comparable<ChatEntry> {

	private static final long serialVersionUID = 1L;
	private String userName,dateTime,text,userId,messageId;

	public ChatEntry(){
	
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String value) {
		userId = value;		
	}
	public String getUserId() {
		return userId;		
	}


	public void setText(String text) {
		this.text = text;
	}


	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}


	/**
	 * Gives e.g. "name / 05.03.2014 12:00:00"; a null or non-numeric dateTime makes getDate throw
	 * NumberFormatException.
	 */
	public CharSequence getUserAndDate() {
		return userName + " / " + getDate(); 
	}
	// dateTime holds Unix seconds
	private String getDate() {
		// Seconds are multiplied by 1000 because Date expects milliseconds; the formatter uses the
		// default time zone.
		Date d = new Date(Long.parseLong(dateTime)*1000);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		return df.format(d);
	}


	public String getText() {
		return text;
	}


	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageId(){
		return messageId;
	}

	@Override
	public int compareTo(ChatEntry another) {
		// Ids are parsed as int, so a null, non-numeric or too large id throws
		// NumberFormatException; comparing instead of subtracting avoids overflow.
		int mThis = Integer.parseInt(this.getMessageId());
		int mAnother = Integer.parseInt(another.getMessageId());
		return mThis < mAnother ? -1 : mThis > mAnother ? 1 : 0;
	}

}
