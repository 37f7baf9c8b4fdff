/*
 * Mutable holder for an access token, a user name, a user id and a locale, standing apart from the
 * MessageBean family. The three-argument constructor fills everything except the locale through
 * the public setters, while the empty constructor leaves every field null until a setter is
 * called. The locale can only be supplied afterwards through setLocale.
 */
package model.bean;

public class UserFBLoginBean {
	private String accessToken;
	private String fbUser;
	private String fbUserId;
	private String locale;
	
	public UserFBLoginBean(String accessToken, String fbUser, String fbUserId){
		setAccessToken( accessToken);
		setFBName( fbUser);
		setFBUserId(fbUserId);
	}
	
	public UserFBLoginBean(){
	}
	
	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}
	
	public void setFBName(String name){
		fbUser = name;
	}
	
	public void setFBUserId(String id){
		fbUserId = id;
	}
	
	public String getAccessToken(){
		return accessToken;
	}
	
	public String getFbUser(){
		return fbUser;
	}
	public String getFbUserId(){
		return fbUserId;
	}
	
	public void setLocale(String locale){
		this.locale = locale;
	}
	
	public String  getLocale(){
		return locale;
	}
}
