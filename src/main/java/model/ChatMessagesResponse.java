/*
 * Serializable container that pairs a list of chat messages with a list of chat users; both lists
 * are stored and returned by reference and stay null until set.
 */
package model;

import java.io.Serializable;
import java.util.List;

public class ChatMessagesResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ChatEntry> chatEntrys;
	private List<ChatUserEntry> chatUserEntrys;
	
	public ChatMessagesResponse() {
	}

	/**
	 * Setter and getter names differ (setEntrys and getChatEntrys) but work on the same list.
	 */
	public void setEntrys(List<ChatEntry> entrys) {
		this.chatEntrys =entrys;
	}

	public List<ChatEntry> getChatEntrys() {
		return chatEntrys;
	}

	public List<ChatUserEntry> getUserEntrys() {
		return chatUserEntrys;
	}

	public void setChatUserEntrys(List<ChatUserEntry> chatUserEntrys) {
		this.chatUserEntrys = chatUserEntrys;		
	}
}
