/*
 * A MessageBean subtype that adds no fields or behaviour of its own.
 */
package model.bean;

public class DeleteUserBean extends MessageBean {
	public DeleteUserBean(String action, String success){
		super(action, success);	
	}
}
