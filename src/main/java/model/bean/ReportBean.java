/*
 * A MessageBean subtype adding nothing beyond the inherited action and success strings.
 */
package model.bean;

public class ReportBean extends MessageBean {
	public ReportBean(String action, String success){
		super(action, success);
		
	}


}
