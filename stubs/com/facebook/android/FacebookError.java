package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's FacebookError (a sign-in service that can't be reached here).
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
