/*
 * Serializable value object for another user, holding vote counts, location, account fields and
 * comments text, plus an optional icon bitmap. The icon field is transient, so it is dropped on
 * serialization and comes back null after deserialization. The eleven-argument constructor sets
 * every other field, and each field can later be changed on its own through its setter.
 */
package model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String password, userName, city, userId, secret;
	/**
	 * anonym and comments are kept as raw strings with no parsing or checks.
	 */
	private String email_address, fb_user_id, anonym, comments;

	private int votesUp, votesDown;
	/**
	 * Bitmap is not Serializable, which is why the field is transient; code that needs the icon
	 * after deserialization must set it again.
	 */
	private transient Bitmap bitmapIcon;

	/**
	 * Argument order differs from the field declarations: votes come first, then city and user
	 * name before the id, so positional calls must follow this signature, not the fields.
	 */
	public Friend(int votesUp, int votesDown, String city, String userName,
			String userId, String password, String fb_user_id,
			String email_address, String secret, String anonym, String comments) {
		super();
		this.votesUp = votesUp;
		this.votesDown = votesDown;
		this.city = city;
		this.userName = userName;
		this.userId = userId;
		this.password = password;
		this.fb_user_id = fb_user_id;
		this.email_address = email_address;
		this.secret = secret;
		this.anonym = anonym;
		this.comments = comments;
	}

	public int getVotesUp() {
		return votesUp;
	}

	public void setVotesUp(int votesUp) {
		this.votesUp = votesUp;
	}

	public int getVotesDown() {
		return votesDown;
	}

	public void setVotesDown(int votesDown) {
		this.votesDown = votesDown;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFb_user_id() {
		return fb_user_id;
	}

	public void setFb_user_id(String fb_user_id) {
		this.fb_user_id = fb_user_id;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getAnonym() {
		return anonym;
	}

	public void setAnonym(String anonym) {
		this.anonym = anonym;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	public void setBitmapIcon(Bitmap bitmapIcon) {
		this.bitmapIcon = bitmapIcon;
	}

}
