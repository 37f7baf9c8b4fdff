/*
 * Holds an action string and a success string, both set once by the constructor and only read
 * afterwards, with no setters.
 */
package model.bean;

public class MessageBean {

	private String success;
	private String action;
	
	public MessageBean(String action, String success){
		this.success = success;
		this.action = action;
	}
	
	public String getSuccess(){
		return success;
	}
	
	public String getAction(){
		return action;
	}
	

}
