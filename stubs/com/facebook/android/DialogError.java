package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's DialogError (a sign-in service that can't be reached here).
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
