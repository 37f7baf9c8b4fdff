package model.bean;

/**
 * Parameters come as (success, action, secret); super gets action before success.
 */
public class UserRegisterBean extends MessageBean {
	private String secret;

	public UserRegisterBean(String success, String action, String secret) {
		super(action, success);
		this.secret = secret;
	}

	public String getSecret() {
		return secret;
	}
}
