package model.bean;

/**
 * Parameters come as (success, action, secret, username, email); the password is set only when
 * the reply holds one.
 */
public class FacebookRegisterBean extends MessageBean {
	private String secret, username, email, password;

	public FacebookRegisterBean(String success, String action, String secret, String username,
			String email) {
		super(action, success);
		this.secret = secret;
		this.username = username;
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public String getSecret() {
		return secret;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}
}
