/*
 * Carries the action and success strings of a result together with a Moment that is set after
 * construction.
 */
package model.bean;

import model.Moment;

public class AddCommentBean extends MessageBean {
	private Moment m;
	
	public AddCommentBean(String action, String success){
			super(action, success);
		}

	public void setChangedMoment(Moment m){
		this.m = m;
	}

	public Moment getChangedMoment(){
		return m;
	}

}
