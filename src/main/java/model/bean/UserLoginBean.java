/*
 * Adds a user name and a secret to the action and success pair; all four are fixed at
 * construction, with success passed before action.
 */
package model.bean;

public class UserLoginBean extends MessageBean {
	private String userName;
	private String secret;
	
	public UserLoginBean(String userName, String success, String action, String secret){
		super(action, success);
		this.userName = userName;
		this.secret = secret;
	}
	
	public String getSecret(){
		return secret;
	}
	
	public String getUserName(){
		return userName;
	}


}
