package model.bean;

/**
 * The account data of the API's getUserData reply, in the order ApiFactory reads it.
 */
public class UserDataBean {
	private String userName, fb_userId, email, secret, city;

	public UserDataBean(String userId, String userName, String deviceId, String fb_userId,
			String email, String secret, String city) {
		this.userName = userName;
		this.fb_userId = fb_userId;
		this.email = email;
		this.secret = secret;
		this.city = city;
	}

	public String getUserName() {
		return userName;
	}

	public String getFb_userId() {
		return fb_userId;
	}

	public String getEmail() {
		return email;
	}

	public String getSecret() {
		return secret;
	}

	public String getCity() {
		return city;
	}
}
