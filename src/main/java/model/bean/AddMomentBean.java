/*
 * Pairs the action and success strings with a Moment set later; its constructor takes success
 * before action, the reverse of MessageBean.
 */
package model.bean;

import model.Moment;

public class AddMomentBean extends MessageBean {
    private Moment moment;
	
	public AddMomentBean(String success, String action){
		super(action, success);	
	}
	
	public Moment getMoment(){
		return moment;
	}
	
	public void setMoment(Moment m){
		moment = m;
	}
}
