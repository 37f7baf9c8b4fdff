/*
 * Result message that may carry a Moment, given either to the three-argument constructor, which
 * chains to the two-argument one, or set later.
 */
package model.bean;

import model.Moment;

public class VoteMomentBean extends MessageBean {
	private Moment m;
	
	public VoteMomentBean(String action, String success){
		super(action, success);
	}
	
	public VoteMomentBean(String action, String success, Moment moment) {
		this(action, success);
		m = moment;
	}

	public void setChangedMoment(Moment m){
		this.m = m;
	}
	
	public Moment getChangedMoment(){
		return m;
	}
	
}
