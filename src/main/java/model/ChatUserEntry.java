/*
 * Holds one chat user's name, id, online flag and last-action time, and builds a German status
 * line from that time.
 */
package model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatUserEntry implements Serializable{

	private static final long serialVersionUID = 1L;

	private String userName,onlineFlag,lastAction,userId;
	
	public ChatUserEntry() {
	}

	public void setUserName( String value) {
		userName = value;		
	}

	public void setOnlineFlag(String value) {
		onlineFlag = value;
	}
	public void setUserId(String value) {
			userId = value;
	}
	public String getUserId() {
		return userId;
	}
	public void setLastAction(String value) {
		lastAction = value;	
	}
	public String getOnlineFlag() {
		return onlineFlag;
	}
	public String getUserName() {
		return userName;
	}

	/**
	 * Gives e.g. "Zuletzt am 05.03.2014 um 12:00:00 aktiv."; lastAction is parsed once per part,
	 * and a null or non-numeric value throws NumberFormatException.
	 */
	public CharSequence getLastStatusText() {
		return "Zuletzt am " + getDate() + " um " + getTime() + " aktiv.";
	}

	// lastAction holds Unix seconds
	private String getTime() {
		// Multiplies by 1000 to turn seconds into the milliseconds Date expects.
		Date d = new Date(Long.parseLong(lastAction)*1000);
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		return df.format(d);
	}

	private String getDate() {
		Date d = new Date(Long.parseLong(lastAction)*1000);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(d);
	}
	
}
