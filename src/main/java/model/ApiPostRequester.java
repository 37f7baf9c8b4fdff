/*
 * Builds a form-encoded body from name/value pairs, posts it and reads the whole reply as UTF-8
 * text. Every public method is a thin wrapper that fixes the call name and the parameter names and
 * hands its arguments to post in the order they are listed. serverUrl is static and read on each
 * request, so changing it affects every later call of any instance. fakeDeviceId is only declared
 * here; nothing in this class reads it.
 */
package model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends each API call as an HTTP POST of its arguments (nulls left out) to serverUrl plus the
 * call's name, and returns the reply body, or null when the server can't be reached.
 */
public class ApiPostRequester {
	/** When set, ApiFactory appends a random number to the device id. */
	public static boolean fakeDeviceId = false;
	/** The API server's address. */
	public static String serverUrl = "http://localhost:8642/api/";

	/**
	 * Holds no state, so any instance behaves the same as any other.
	 */
	public ApiPostRequester() {
	}

	/**
	 * Pairs come as name, value, name, value, ...; error replies (4xx/5xx) are read as well, since
	 * the server wraps its errors in JSON.
	 */
	private String post(String call, String... pairs) {
		// pairs must have an even length; with an odd count, pairs[i + 1] throws
		// ArrayIndexOutOfBoundsException, which this catch does not handle.
		try {
			StringBuilder body = new StringBuilder();
			// Example: ("username", "a b", "secret", null) gives the body "username=a+b", because
			// the null pair is skipped and URLEncoder turns the space into '+'.
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					// The '&' goes only between pairs that are actually written, so a skipped null
					// never leaves a stray separator.
					if (body.length() > 0) {
						body.append('&');
					}
					// Only values are encoded; names go out as given, so they must already be safe
					// in a form body.
					body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
			// The call name is appended without a separator, so serverUrl must end with a slash.
			HttpURLConnection con = (HttpURLConnection) new URL(serverUrl + call).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// A connect timeout of 10 s and a read timeout of 20 s end in SocketTimeoutException,
			// an IOException, so a stalled server makes post return null.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getErrorStream may return null when there is no error body, which the check below
			// turns into a null result.
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1, so replies of any length are
			// collected whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// Decoding once after all bytes are in keeps multi-byte UTF-8 characters intact even
			// when a chunk boundary splits them.
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String statistics(String deviceId, String username) {
		return post("statistics", "deviceId", deviceId, "username", username);
	}

	public String getAllCategories() {
		// Sends an empty body, since no pairs are given.
		return post("getAllCategories");
	}

	public String addMoment(String categoryId, String text, String deviceId, String username,
			String secret) {
		return post("addMoment", "categoryId", categoryId, "text", text, "deviceId", deviceId,
				"username", username, "secret", secret);
	}

	public String addComment(String comment, String momentId, String deviceId, String username,
			String secret) {
		return post("addComment", "comment", comment, "momentId", momentId, "deviceId", deviceId,
				"username", username, "secret", secret);
	}

	public String login(String username, String password, String deviceId) {
		return post("login", "username", username, "password", password, "deviceId", deviceId);
	}

	public String createUser(String username, String password, String city, String deviceId,
			String email, String fbUserId, String moreInformation) {
		return post("createUser", "username", username, "password", password, "city", city,
				"deviceId", deviceId, "email", email, "fbUserId", fbUserId, "moreInformation",
				moreInformation);
	}

	public String editUser(String username, String secret, String city, String password,
			String email, String fbUserId, String deviceId) {
		// The body order follows this argument list, not the order of the constructor parameters
		// in other classes.
		return post("editUser", "username", username, "secret", secret, "city", city, "password",
				password, "email", email, "fbUserId", fbUserId, "deviceId", deviceId);
	}

	public String getUserData(String username, String secret, String fbUserId) {
		return post("getUserData", "username", username, "secret", secret, "fbUserId", fbUserId);
	}

	/**
	 * Posts to the call name exactly as spelled, with its capital letter.
	 */
	public String AllPage(String withText) {
		return post("AllPage", "withText", withText);
	}

	public String page(String pageId, String parseBBCodes, String includeBBCodes) {
		return post("page", "pageId", pageId, "parseBBCodes", parseBBCodes, "includeBBCodes",
				includeBBCodes);
	}

	public String resetPassword(String email) {
		return post("resetPassword", "email", email);
	}

	public String listMoments(String top, String start, String startId, String limit,
			String deviceId, String username, String secret, String filterUsername,
			String topTimeSpan, String topMode) {
		return post("listMoments", "top", top, "start", start, "startId", startId, "limit", limit,
				"deviceId", deviceId, "username", username, "secret", secret, "filterUsername",
				filterUsername, "topTimeSpan", topTimeSpan, "topMode", topMode);
	}

	public String getUserFriends(String username, String secret, String deviceId) {
		return post("getUserFriends", "username", username, "secret", secret, "deviceId", deviceId);
	}

	public String randomMoment(String deviceId, String username) {
		return post("randomMoment", "deviceId", deviceId, "username", username);
	}

	public String voteMoment(String username, String secret, String vote, String momentId,
			String deviceId) {
		return post("voteMoment", "username", username, "secret", secret, "vote", vote, "momentId",
				momentId, "deviceId", deviceId);
	}

	public String connectWithFacebook(String username, String secret, String fbUserId,
			String deviceId) {
		return post("connectWithFacebook", "username", username, "secret", secret, "fbUserId",
				fbUserId, "deviceId", deviceId);
	}

	public String connectWithFacebookSession(String fbUserId, String accessToken, String deviceId,
			String login, String moreInformation) {
		return post("connectWithFacebookSession", "fbUserId", fbUserId, "accessToken", accessToken,
				"deviceId", deviceId, "login", login, "moreInformation", moreInformation);
	}

	public String setUserSettingMoreInformation(String username, String secret,
			String moreInformation) {
		return post("setUserSettingMoreInformation", "username", username, "secret", secret,
				"moreInformation", moreInformation);
	}

	public String deleteMoment(String momentId, String username, String secret) {
		return post("deleteMoment", "momentId", momentId, "username", username, "secret", secret);
	}

	public String deleteUser(String username, String secret, String deviceId) {
		return post("deleteUser", "username", username, "secret", secret, "deviceId", deviceId);
	}

	public String disconnectFromFacebook(String username, String secret, String deviceId) {
		return post("disconnectFromFacebook", "username", username, "secret", secret, "deviceId",
				deviceId);
	}

	public String reportMoment(String momentId, String username, String secret) {
		return post("reportMoment", "momentId", momentId, "username", username, "secret", secret);
	}

	/**
	 * A null lastMessageId leaves the pair out entirely instead of sending an empty value.
	 */
	public String getLatestMessages(String username, String secret, String lastMessageId) {
		return post("getLatestMessages", "username", username, "secret", secret, "lastMessageId",
				lastMessageId);
	}

	/**
	 * Same as getLatestMessages, plus the message text, which is URL-encoded like every other
	 * value.
	 */
	public String sendMessages(String message, String username, String secret,
			String lastMessageId) {
		return post("sendMessages", "message", message, "username", username, "secret", secret,
				"lastMessageId", lastMessageId);
	}

	public String leaveChat(String username, String secret, String lastMessageId) {
		return post("leaveChat", "username", username, "secret", secret, "lastMessageId",
				lastMessageId);
	}
}
