/*
 * Wraps each call on an ApiPostRequester in a static method that turns the raw JSON reply into
 * model objects or throws an ApiDmwAnswer. Every public call follows the same path: send the
 * request with credentials read from UserDmw and the cached device id, treat a null reply as
 * having no connection, look for an error wrapper with parseApiDmwAnswer, throw it if found, and
 * otherwise parse the reply. The static requester and device id are filled only by the
 * constructor, so an ApiFactory must be built with a Context before any static method is called.
 * The private parse helpers use org.json and print parse failures rather than rethrowing them.
 */
package model;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import model.bean.AddCommentBean;
import model.bean.AddMomentBean;
import model.bean.DeleteUserBean;
import model.bean.FacebookRegisterBean;
import model.bean.MessageBean;
import model.bean.ReportBean;
import model.bean.UserDataBean;
import model.bean.UserLoginBean;
import model.bean.UserRegisterBean;
import model.bean.VoteMomentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static API facade whose shared state, the device id and the requester, is replaced on each
 * construction; the instance keeps only the Context used to compute the device id.
 */
public class ApiFactory {
	/**
	 * Computed once per construction by generateDeviceId and sent with most requests; it stays
	 * null until the first ApiFactory is built.
	 */
	private static String deviceId;
	/**
	 * Performs the actual requests; every public method reads it without a null check, so calling
	 * one before construction fails with a NullPointerException.
	 */
	private static ApiPostRequester apiPostRequester;
	private Context context;

	/**
	 * Sets the context before calling generateDeviceId, because that method reads it for both the
	 * telephony service and the content resolver.
	 */
	public ApiFactory(Context context) {
		this.context = context;
		deviceId = generateDeviceId();
		apiPostRequester = new ApiPostRequester();
	}

	/**
	 * Prefers the telephony device id and falls back to the secure Android id when there is no
	 * TelephonyManager or it reports null.
	 */
	private String generateDeviceId() {
		String dId = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String tdId = tm.getDeviceId();
			if (tdId != null) {
				dId = dId + tdId;
			}
		}
		// Empty here means the telephony lookup gave nothing, since dId starts as "" and only
		// grows with a non-null telephony id.
		if (dId.equals("")) {
			dId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// With the requester's fakeDeviceId flag set, the string form of a random double is
		// appended, so an id of "abc" becomes something like "abc0.4172…" and differs on every
		// construction.
		if (ApiPostRequester.fakeDeviceId) {
			dId = dId + Math.random();
		}
		return dId;
	}

	/**
	 * Returns the parsed statistic or throws; the flag only decides whether the current username
	 * is sent or null.
	 */
	public static Statistic getStatistic(boolean withUserStatistic)
			throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		Statistic statistic;
		if (withUserStatistic) {
			json = apiPostRequester.statistics(getDeviceId(), getUsername());
		} else {
			json = apiPostRequester.statistics(getDeviceId(), null);
		}
		// A null reply from the requester is read as no connection and becomes an ApiDmwAnswer
		// carrying only a fixed message.
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		// Runs only after the error check has passed, so wrapped error replies never reach
		// parseStatistic.
		statistic = parseStatistic(json);
		return statistic;
	}

	/**
	 * Same request, check and throw sequence as getStatistic, ending in parseCategories.
	 */
	public static List<Categorie> getAllCategories() throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		List<Categorie> resultList;
		json = apiPostRequester.getAllCategories();
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		resultList = parseCategories(json);
		return resultList;
	}

	/**
	 * The username comes from the caller, while the secret is always read from UserDmw; if the two
	 * belong to different users, the server decides what happens.
	 */
	public static AddMomentBean addMoment(String categoryId,
			String text, String username)
			throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		AddMomentBean amb = null;
		json = apiPostRequester.addMoment(categoryId, text,
				getDeviceId(), username, getUserSecret());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			// Parses the bean before the error check, so an error reply still builds a bean (or
			// null) that is thrown away when the answer is thrown.
			amb = parseAddMomentBean(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return amb;
	}

	/**
	 * Sends null for both username and secret, so the moment is posted with the device id alone.
	 */
	public static AddMomentBean addMomentAnonym(String categoryId, String text)
			throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		AddMomentBean amb = null;
		json = apiPostRequester.addMoment(categoryId, text,
				getDeviceId(), null, null);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			amb = parseAddMomentBean(json);
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return amb;
	}

	/**
	 * Uses the stored username and secret; the returned bean carries the updated moment taken from
	 * the reply's momentData.
	 */
	public static AddCommentBean addComment(String comment, String momentId)
			throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;

		json = apiPostRequester.addComment(comment, momentId,
				getDeviceId(), getUsername(), getUserSecret());
		AddCommentBean b = null;
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			// Parsed before the error check like addMoment; a reply without momentData still
			// yields a bean, just without a changed moment.
			b = parseAddCommentBean(json);

			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Unlike most calls, this checks for an error before parsing; a reply lacking success, action
	 * or secret leaves ulb null, which is returned rather than thrown.
	 */
	public static UserLoginBean loginUser(String username, String password)
			throws ApiDmwAnswer {
		UserLoginBean ulb = null;
		ApiDmwAnswer ade;
		String json;
		json = apiPostRequester.login(username, password, getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		// parseLogin throws JSONException on any missing key; it is printed, and the caller
		// receives null.
		try {

			ulb = parseLogin(username, json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ulb;
	}

	/**
	 * The boolean is sent as "true" or "false", and the sixth requester argument is always null
	 * here.
	 */
	public static UserRegisterBean createUser(String userName, String email,
			String city, String password, boolean moreInformation)
			throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		UserRegisterBean urb = null;
		json = apiPostRequester.createUser(userName, password, city,
				getDeviceId(), email, null,
				Boolean.toString(moreInformation));
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			// Any exception while parsing is swallowed silently, so an incomplete reply without an
			// error wrapper returns null.
			try {
				urb = parseUserRegisterBean(json);
			} catch (Exception e) {
			}
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return urb;
	}

	/**
	 * Identifies the user by stored username and secret and sends null in the Facebook id
	 * position; edits use whichever new values the caller passes.
	 */
	public static MessageBean editUserWithUser(String newPassword,
			String newCity, String newEmailAddress) throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		MessageBean b = null;
		json = apiPostRequester.editUser(getUsername(),
				getUserSecret(), newCity, newPassword, newEmailAddress, null,
				getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			b = parseMessage(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Identifies the user by Facebook id alone, with null username and secret, and returns the
	 * unparsed JSON reply instead of a bean.
	 */
	public static String editUserWithFbUserId(String newPassword,
			String newCity, String newEmailAddress) throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		json = apiPostRequester.editUser(null, null, newCity,
				newPassword, newEmailAddress, getFacebookUserId(),
				getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return json;
	}

	/**
	 * Fetches the stored user's own data by secret; parseUserData returns null if any of its seven
	 * keys is missing.
	 */
	public static UserDataBean getUserDataBySecret() throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		UserDataBean b = null;
		json = apiPostRequester.getUserData(getUsername(), getUserSecret(),
				null);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			b = parseUserData(json);

			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Sends the username with no secret but with the Facebook id and returns the raw JSON string
	 * without parsing it.
	 */
	public static String getUserDataByFacebookUserId() throws ApiDmwAnswer {
		String json;
		ApiDmwAnswer ade;
		json = apiPostRequester.getUserData(getUsername(), null,
				getFacebookUserId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return json;
	}

	/**
	 * The error check runs first; a reply that is a JSON array has no wrapper, so
	 * parseApiDmwAnswer gives null and the array reaches parseAllPage.
	 */
	public static List<Page> loadAllPage(String withText) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		
		json = apiPostRequester.AllPage(withText);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseAllPage(json);
	}

	/**
	 * Both flags are sent as "true"/"false" strings; the reply is expected as a single page
	 * object.
	 */
	public static Page loadPage(String pageId, boolean parseBBCodes,
			boolean includeBBCodes) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester
				.page(pageId, Boolean.toString(parseBBCodes),
						Boolean.toString(includeBBCodes));
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parsePage(json);
	}

	/**
	 * Needs no stored credentials, only the email address; the message bean defaults missing
	 * fields to empty strings.
	 */
	public static MessageBean resetPassword(String emailAddress)
			throws ApiDmwAnswer {
		MessageBean b = null;
		String json;
		ApiDmwAnswer ade;
		json = apiPostRequester.resetPassword(emailAddress);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			b = parseMessage(json);

			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Lists moments without user credentials; start and limit are sent as decimal strings such as
	 * "0" and "20", and startId may be null.
	 */
	public static List<Moment> loadAllMoments(int start, int limit, String startId)
			throws ApiDmwAnswer {

		final ApiDmwAnswer ade;
		final String json;

		// The first argument is false here and true in loadTopMoments, and all six trailing
		// positions are null for this unfiltered list.
		json = apiPostRequester.listMoments(Boolean.toString(false), 
					Integer.toString(start), startId, Integer.toString(limit),
					null, null, null, null, null, null);

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseAllMomentsArray(json);
	}
		
	/**
	 * Same as loadAllMoments but with the first argument true, passing the time span and mode
	 * through unchanged as the last two arguments.
	 */
	public static List<Moment> loadTopMoments(int start, int limit, String startId, String topTimeSpan, String topMode)
			throws ApiDmwAnswer {

		final ApiDmwAnswer ade;
		final String json;

		json = apiPostRequester.listMoments(Boolean.toString(true), 
					Integer.toString(start), startId, Integer.toString(limit),
					null, null, null, null, topTimeSpan, topMode);

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseAllMomentsArray(json);
	}
		
	/**
	 * Asks for at most one entry starting at 0, passing the device id, username and secret, and
	 * the username again as the filter.
	 */
	public static Moment loadTopUserMoment() throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;

		json = apiPostRequester.listMoments(Boolean.toString(true), 
					Integer.toString(0), null, Integer.toString(1),
					getDeviceId(), getUsername(), getUserSecret(), getUsername(),
							null, null);

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		// The reply is a list like the other list calls; with no moment there is none to return.
		List<Moment> moments = parseAllMomentsArray(json);
		return moments.isEmpty() ? null : moments.get(0);
	}

	/**
	 * Filters by the given username while authenticating as the stored user, so it can list
	 * another user's moments.
	 */
	public static List<Moment> loadMomentsOfUser(int start, int limit,
			String startId, String filterUsername) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		List<Moment> list = null;

		json = apiPostRequester.listMoments(Boolean.toString(false),
					Integer.toString(start), startId, Integer.toString(limit),
					getDeviceId(), getUsername(), getUserSecret(),
					filterUsername, null, null);

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			// Parsed before the error check; a reply that is not an array gives an empty list,
			// which is discarded if an error is then thrown.
			list = parseAllMomentsArray(json);
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return list;
	}
	
	/**
	 * Parse exceptions are swallowed, so list can still be null if parsing did not return;
	 * parseUserFriends itself returns a possibly partial list.
	 */
	public static List<Friend> loadUserFriends() throws ApiDmwAnswer {
		List<Friend> list = null;
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester
				.getUserFriends(getUsername(), getUserSecret(), getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			// parseUserFriends catches JSON errors itself and returns the friends read before the
			// failing entry.
			try {
				list = parseUserFriends(json);
			} catch (Exception e) {
			}
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		if(json.length() == 3){
			list = new ArrayList<Friend>();
		}
		return list;
	}

	/**
	 * Expects a single moment object; parseMomentObject(String) returns null when the reply is not
	 * a JSON object.
	 */
	public static Moment loadRandomMoment() throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;

		json = apiPostRequester.randomMoment(getDeviceId(), getUsername());
		Moment m = null;
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");

		} else {
			// Parsed before the error check; an error reply still builds a mostly empty Moment,
			// which is discarded when the answer is thrown.
			m = parseMomentObject(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return m;
	}

	/**
	 * Sends "up" as the direction and null as the last argument; the returned bean holds the
	 * moment as updated by the server.
	 */
	public static VoteMomentBean voteMomentUp(String momentId)
			throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;

		json = apiPostRequester.voteMoment(getUsername(),
					getUserSecret(), "up", momentId, null);

		VoteMomentBean b = null;
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			try {
				b = parseMomentVote(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Identical to voteMomentUp except for the "down" direction.
	 */
	public static VoteMomentBean voteMomentDown(String momentId)
			throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		VoteMomentBean b = null;
		json = apiPostRequester.voteMoment(getUsername(),
					getUserSecret(), "down", momentId, null);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			try {
				b = parseMomentVote(json);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return b;

	}

	/**
	 * Links the stored account to the Facebook id using the stored username, secret and device id.
	 */
	public static MessageBean connectWithFacebook() throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		MessageBean mb = null;
		json = apiPostRequester.connectWithFacebook(getUsername(),
				getUserSecret(), getFacebookUserId(),
				getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			mb = parseMessage(json);
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return mb;
	}

	/**
	 * Error detection is inverted here: the reply is parsed as a registration first, and
	 * parseApiDmwAnswer runs only when that yields null.
	 */
	public static FacebookRegisterBean connectWithFacebookSessionRegister(boolean moreInformation) throws ApiDmwAnswer {
		ApiDmwAnswer ade;
		final String json;
		FacebookRegisterBean frb = null;
		json = apiPostRequester.connectWithFacebookSession(getFacebookUserId(),
				getFacebookAccessToken(), getDeviceId(), Boolean.toString(false), Boolean.toString(moreInformation));

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else if(json.equals("")){
			ade = new ApiDmwAnswer("Serverfehler");
		} else {
			try {
				frb = parseFbRegister(json);

			} catch (JSONException e) {
				e.printStackTrace();

			}
			ade = null;
		}
		// Only a reply that failed to parse as a registration is checked for an error wrapper; if
		// none is found, null is returned without throwing.
		if (frb == null && ade == null) {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return frb;
	}
	
	/**
	 * Sends "true" as the fourth argument and null as the fifth, the reverse of the register
	 * variant.
	 */
	public static FacebookRegisterBean connectWithFacebookSessionLogin() throws ApiDmwAnswer {
		ApiDmwAnswer ade;
		final String json;
		FacebookRegisterBean frb = null;
		json = apiPostRequester.connectWithFacebookSession(getFacebookUserId(),
				getFacebookAccessToken(), getDeviceId(), Boolean.toString(true), null);

		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			try {
				frb = parseFbRegister(json);

			} catch (JSONException e) {
				e.printStackTrace();

			}
			ade = null;
		}
		// With no empty-string check here, an empty reply fails parseFbRegister and also has no
		// wrapper, so the method returns null instead of throwing.
		if (frb == null && ade == null) {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return frb;
	}

	/**
	 * Checks for an error first, then parses the same reply again as a message bean.
	 */
	public static MessageBean setUserSettingMoreInformation(boolean moreInformation) throws ApiDmwAnswer{
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester.setUserSettingMoreInformation(getUsername(),
				getUserSecret(), Boolean.toString(moreInformation));
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {

			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseMessage(json);

	}
	
	/**
	 * Deletes by moment id using the stored credentials; the bean is parsed before the error
	 * check.
	 */
	public static MessageBean deleteMoment(String momentId)
			throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		MessageBean b = null;

		json = apiPostRequester.deleteMoment(momentId,
				getUsername(), getUserSecret());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			b = parseMessage(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}

	/**
	 * Deletes the stored user; parseDeleteUser returns null if action or success is missing.
	 */
	public static DeleteUserBean deleteUser() throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		DeleteUserBean b = null;

		json = apiPostRequester.deleteUser(getUsername(), getUserSecret(), getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			b = parseDeleteUser(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}
	
	/**
	 * Removes the Facebook link for the stored user using username, secret and device id.
	 */
	public static MessageBean disconnectFacebook() throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		MessageBean mb= null;

		json = apiPostRequester.disconnectFromFacebook(getUsername(),getUserSecret(),
				getDeviceId());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			mb = parseMessage(json);
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return mb;
	}
	
	/**
	 * A reply missing action or success is printed and gives a null ReportBean rather than an
	 * exception.
	 */
	public static ReportBean reportMoment(String momentId)
			throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		ReportBean b= null;
		json = apiPostRequester.reportMoment(momentId,
				getUsername(), getUserSecret());
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			try {
				b = parseReport(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ade = parseApiDmwAnswer(json);

		}
		if (ade != null) {
			throw ade;
		}
		return b;
	}
	
	/**
	 * Passes the last message id the caller has seen; the reply holds both online users and
	 * messages, parsed by parseAllChatArray.
	 */
	public static ChatMessagesResponse getLatestMessages(String lastMessageId) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester.getLatestMessages(getUsername(),getUserSecret(), lastMessageId);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseAllChatArray(json);
	}

	/**
	 * Sends a message and gets back the same chat structure as getLatestMessages, so one call both
	 * posts and refreshes.
	 */
	public static ChatMessagesResponse sendMessages(String message, String lastMessageId) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester.sendMessages(message, getUsername(),getUserSecret(), lastMessageId);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		return parseAllChatArray(json);
	}
	
	/**
	 * The reply's content is used only for the error check.
	 */
	public static boolean leaveChat(String lastMessageId) throws ApiDmwAnswer {
		final ApiDmwAnswer ade;
		final String json;
		json = apiPostRequester.leaveChat(getUsername(),getUserSecret(), lastMessageId);
		if (json == null) {
			ade = new ApiDmwAnswer("Keine Internetverbindung");
		} else {
			ade = parseApiDmwAnswer(json);
		}
		if (ade != null) {
			throw ade;
		}
		// Reaching this line means no error wrapper was found, so true is the only value ever
		// returned; failures always arrive as exceptions.
		return true;
	}
	
	/**
	 * Reads each of eleven optional keys and stores its value as a string, skipping keys that are
	 * absent.
	 */
	private static Page parsePage(String json) {
		Page p = null;
		try {	
			// The Page is created before parsing, so an unparsable reply returns an empty Page
			// rather than null.
			p = new Page();
			final JSONObject ja = new JSONObject(json);
			if (ja.has("dynamicPageId")) {
				p.setDynamicPageId(ja.get("dynamicPageId").toString());
			}
			if (ja.has("parentPageId")) {
				p.setParentPageId(ja.get("parentPageId").toString());
			}
			if (ja.has("commentsEnabled")) {
				p.setCommentsEnabled(ja.get("commentsEnabled").toString());
			}
			if (ja.has("publishDate")) {
				p.setPublishDate(ja.get("publishDate").toString());
			}
			if (ja.has("titleId")) {
				p.setTitleId(ja.get("titleId").toString());
			}
			if (ja.has("textId")) {
				p.setTextId(ja.get("textId").toString());
			}
			if (ja.has("subTitleId")) {
				p.setSubTitleId(ja.get("subTitleId").toString());
			}
			if (ja.has("headline")) {
				p.setHeadline(ja.get("headline").toString());
			}
			if (ja.has("content")) {
				p.setContent(ja.get("content").toString());
			}
			if (ja.has("subTitle")) {
				p.setSubTitle(ja.get("subTitle").toString());
			}
			if (ja.has("position")) {
				p.setPosition(ja.get("position").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	/**
	 * Builds one Page per array element using the same eleven optional keys as parsePage.
	 */
	private static List<Page> parseAllPage(String json) {
		List<Page> pageList = new ArrayList<Page>();
		try {
			final JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				Page p = new Page();
				final JSONObject jo = ja.getJSONObject(i);
				if (jo.has("dynamicPageId")) {
					p.setDynamicPageId(jo.get("dynamicPageId").toString());
				}
				if (jo.has("parentPageId")) {
					p.setParentPageId(jo.get("parentPageId").toString());
				}
				if (jo.has("commentsEnabled")) {
					p.setCommentsEnabled(jo.get("commentsEnabled").toString());
				}
				if (jo.has("publishDate")) {
					p.setPublishDate(jo.get("publishDate").toString());
				}
				if (jo.has("titleId")) {
					p.setTitleId(jo.get("titleId").toString());
				}
				if (jo.has("textId")) {
					p.setTextId(jo.get("textId").toString());
				}
				if (jo.has("subTitleId")) {
					p.setSubTitleId(jo.get("subTitleId").toString());
				}
				if (jo.has("headline")) {
					p.setHeadline(jo.get("headline").toString());
				}
				if (jo.has("content")) {
					p.setContent(jo.get("content").toString());
				}
				if (jo.has("subTitle")) {
					p.setSubTitle(jo.get("subTitle").toString());
				}
				if (jo.has("position")) {
					p.setPosition(jo.get("position").toString());
				}
				pageList.add(p);
			}
			// On a JSON error, the pages read before the failing element stay in the list and are
			// returned by the fallback return below.
			return pageList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageList;
	}

	/**
	 * All three keys are required, and a missing one throws JSONException to the caller; the
	 * username comes from the login request, not the reply.
	 */
	private static UserLoginBean parseLogin(String userName, String json)
			throws JSONException {
		final JSONObject ja = new JSONObject(json);
		UserLoginBean ulb = new UserLoginBean(userName, ja.get("success")
				.toString(), ja.get("action").toString(), ja.get("secret")
				.toString());
		return ulb;
	}

	/**
	 * Requires success and action; if either is missing, the exception is printed and null is
	 * returned.
	 */
	private static AddMomentBean parseAddMomentBean(String json) {
		AddMomentBean b = null;
		try {
			final JSONObject ja = new JSONObject(json);
			b = new AddMomentBean(ja.get("success")
					.toString(), ja.get("action").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Note the argument order: action is passed before success here.
	 */
	private static AddCommentBean parseAddCommentBean(String json) {
		AddCommentBean b = null;
		try {
			final JSONObject ja = new JSONObject(json);
			b = new AddCommentBean(ja.get("action")
					.toString(), ja.get("success").toString());
			// The bean already exists before this lookup, so a reply without momentData returns a
			// bean with no changed moment instead of null.
			final JSONObject jsonObjectMomentDataText = ja
					.getJSONObject("momentData");
			Moment m= parseMomentObject(jsonObjectMomentDataText);
			b.setChangedMoment(m);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * All seven keys are required; any one missing leaves the result null.
	 */
	private static UserDataBean parseUserData(String json) {
		UserDataBean urb = null;
		try {
			final JSONObject ja = new JSONObject(json);
			urb = new UserDataBean(ja.get("user_id")
					.toString(), ja.get("username").toString(), ja.get(
					"device_id").toString(),ja.get("fb_user_id").toString(), ja
					.get("email_address").toString(),ja.get("secret").toString(),
					ja.get("city").toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return urb;
	}
	
	/**
	 * Both fields are optional and default to empty strings; null is returned only when the reply
	 * is not a JSON object.
	 */
	private static MessageBean parseMessage(String json) {
		MessageBean b = null;
		try {
			final JSONObject ja = new JSONObject(json);
			String action="";
			String success="";
			if(ja.has("action")){
				action=ja.get("action").toString();
			}
			if(ja.has("success")){
				success=ja.get("success").toString();
			}
			b = new MessageBean(action, success);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}
	
	/**
	 * Requires both action and success, passing action first.
	 */
	private static DeleteUserBean parseDeleteUser(String json) {
		DeleteUserBean b = null;
		try {
			final JSONObject ja = new JSONObject(json);
			b = new DeleteUserBean(ja.get("action")
					.toString(), ja.get("success").toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Requires success, action and secret and lets JSONException propagate; createUser swallows
	 * it.
	 */
	private static UserRegisterBean parseUserRegisterBean(String json)
			throws JSONException {
		final JSONObject ja = new JSONObject(json);
		UserRegisterBean urb = new UserRegisterBean(ja.get("success")
				.toString(), ja.get("action").toString(), ja.get("secret")
				.toString());
		return urb;
	}
	
	/**
	 * Five keys are required and password is optional; a missing required key throws to the
	 * connect methods, which then fall back to the error check.
	 */
	private static FacebookRegisterBean parseFbRegister(String json)
			throws JSONException {
		final JSONObject ja = new JSONObject(json);
		FacebookRegisterBean frb= new FacebookRegisterBean(ja.get("success")
				.toString(), ja.get("action").toString(), ja.get("secret")
				.toString(), ja.get("username")
				.toString(), ja.get("email").toString());
		// Password is set only when the reply contains it, so the bean's password otherwise keeps
		// its default value.
		if(ja.has("password")){
			frb.setPassword(ja.get("password").toString());
		}
		return frb;
	}

	/**
	 * Users are read before messages; the response object is always returned, but its lists are
	 * set only if their arrays parsed.
	 */
	private static ChatMessagesResponse parseAllChatArray(String json) {
		List<ChatEntry> chatEntrys = new LinkedList<ChatEntry>();
		List<ChatUserEntry> chatUserEntrys = new LinkedList<ChatUserEntry>();
		final ChatMessagesResponse cmr= new ChatMessagesResponse();
		final JSONArray jsonMessageDataArray;
		try {

			final JSONObject obj = new JSONObject(json);
			final JSONArray onlineUsersArray = obj.getJSONArray("onlineUsers");
			for (int j = 0; j < onlineUsersArray.length(); j++) {
				ChatUserEntry chatUserEntry = parseChatUserEntryObject(onlineUsersArray.getJSONObject(j));
				chatUserEntrys.add(chatUserEntry);
			}
			cmr.setChatUserEntrys(chatUserEntrys);
			
			// If onlineUsers parsed but messageData is missing, the response carries users and no
			// message list.
			jsonMessageDataArray= obj.getJSONArray("messageData");
			for (int j = 0; j < jsonMessageDataArray.length(); j++) {
				ChatEntry chatEntry = parseChatEntryObject(jsonMessageDataArray.getJSONObject(j));
				chatEntrys.add(chatEntry);
			}
			cmr.setEntrys(chatEntrys);
		
			return cmr;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmr;
	}
	
	/**
	 * Fields are read in a fixed order, and a missing key stops reading, so later fields keep
	 * their defaults while the entry is still returned.
	 */
	private static ChatUserEntry parseChatUserEntryObject(JSONObject jsonObject) {
		String value="";
		ChatUserEntry chatUserEntry= new ChatUserEntry();
		try {
			value = jsonObject.getString("lastAction");
			chatUserEntry.setLastAction(value);
			value = jsonObject.getString("onlineFlag");
			chatUserEntry.setOnlineFlag(value);
			value = jsonObject.getString("username");
			chatUserEntry.setUserName(value);
			value = jsonObject.getString("userId");
			chatUserEntry.setUserId(value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatUserEntry;
	}
	
	/**
	 * Same stop-at-first-missing-key rule as the user entry: a missing text key still leaves
	 * userId and username set.
	 */
	private static ChatEntry parseChatEntryObject(JSONObject jsonObject) {
		String value="";
		ChatEntry chatEntry= new ChatEntry();
		try {
			value = jsonObject.getString("userId");
			chatEntry.setUserId(value);
			value = jsonObject.getString("username");
			chatEntry.setUserName(value);
			value = jsonObject.getString("text");
			chatEntry.setText(value);
			value = jsonObject.getString("datetime");
			chatEntry.setDateTime(value);
			value = jsonObject.getString("messageId");
			chatEntry.setMessageId(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatEntry;
	}
	
	/**
	 * A reply that is not an array gives an empty list; a bad element stops the loop and returns
	 * the moments read before it.
	 */
	private static List<Moment> parseAllMomentsArray(String json) {
		List<Moment> moments = new LinkedList<Moment>();
		final JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Moment moment = parseMomentObject(jsonArray.getJSONObject(i));
				moments.add(moment);
			}
			return moments;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moments;
	}

	/**
	 * A failure in parseUserFriend ends the loop, so the list holds only the friends parsed before
	 * the failing entry.
	 */
	private static List<Friend> parseUserFriends(String json) {
		List<Friend> friends = new ArrayList<Friend>();
		final JSONArray jsonArray;
		try {

			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Friend f = parseUserFriend(jsonArray.getJSONObject(i));
				friends.add(f);
			}
			return friends;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friends;
	}

	/**
	 * Every field is required: up_votes and down_votes must be integers, and the rest are read as
	 * strings.
	 */
	private static Friend parseUserFriend(JSONObject json)
			throws JSONException {
		Friend friend = new Friend(json.getInt("up_votes"),
				json.getInt("down_votes"), json.getString("city"),
				json.getString("username"), json.getString("user_id"),
				json.getString("password"), json.getString("fb_user_id"),
				json.getString("email_address"), json.getString("secret"),
				json.getString("anonym"), json.getString("comments"));
		return friend;
	}
	
	/**
	 * The four counts are required and read in order; a missing one stops parsing and leaves later
	 * counts unset.
	 */
	private static Statistic parseStatistic(String json) {
		String value="";
		Statistic statistic= new Statistic();
		try {
			JSONObject jsonObject = new JSONObject(json);
			value = jsonObject.getString("checkedMomentCount");
			statistic.setCheckedMomentCount(value);
			value = jsonObject.getString("uncheckedMomentCount");
			statistic.setUncheckedMomentCount(value);
			value = jsonObject.getString("userCount");
			statistic.setUserCount(value);
			value = jsonObject.getString("commentCount");
			statistic.setCommentCount(value);
			// The two user-specific values are optional and set only when present.
			if(jsonObject.has("bestMomentPosition")){
				value = jsonObject.getString("bestMomentPosition");
				statistic.setBestMomentPosition(value);
			}
			if(jsonObject.has("userMoments")){
				value = jsonObject.getString("userMoments");
				statistic.setUserMoments(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statistic;
	}

	/**
	 * Keys outside "0" to "99" are ignored, and a category missing any field stops parsing,
	 * returning the categories read before it.
	 */
	private static List<Categorie> parseCategories(String json) {
		List<Categorie> categories = new ArrayList<Categorie>();
		final JSONObject jsonMainObject;
		
		try {
			jsonMainObject = new JSONObject(json);
			// categories are keyed by their index as a string ("0", "1", ...)
			for(int k=0; k<100;k++){
				if(jsonMainObject.has(String.valueOf(k))){
					final JSONObject jsonObject = jsonMainObject.getJSONObject(String.valueOf(k));
					Categorie cat = new Categorie();
					String value = jsonObject.getString("category_id");
					cat.setCategoryId(value);
					value = jsonObject.getString("title_id");
					cat.setTitleId(value);
					value = jsonObject.getString("custom_order");
					cat.setCustomOrder(value);
					value = jsonObject.getString("description_id");
					cat.setDescriptionId(value);
					// The parent ids are copied element by element into a String array of the same
					// length, which is empty when the JSON array is empty.
					JSONArray parentIds = jsonObject.getJSONArray("parent_category_ids");
					String[] parentids= new String[parentIds.length()];
					for(int j=0; j< parentids.length; j++ ){
						parentids[j]= parentIds.getString(j);
					}
					cat.setParentCategoryIds(parentids);
					value = jsonObject.getString("description");
					cat.setDescription(value);
					value = jsonObject.getString("title");
					cat.setTitle(value);
					
					categories.add(cat);
				}
			}
			return categories;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Requires action and success and lets JSONException reach reportMoment, which prints it.
	 */
	private static ReportBean parseReport(String json) throws JSONException {
		final JSONObject ja = new JSONObject(json);
		ReportBean b = new ReportBean(ja.get("action")
				.toString(), ja.get("success").toString());
		return b;
	}

	// Returns an answer for responses wrapped in "dieserMomentWenn" or "chat", otherwise null.
	private static ApiDmwAnswer parseApiDmwAnswer(String json) {
		// A null result means no error was detected and the caller goes on to parse the reply.
		ApiDmwAnswer ada = null;
		String code = "";
		String text = "";
		try {
			// List replies are JSON arrays, so this constructor throws for them and the silent
			// catch below returns null, which callers treat as success.
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("dieserMomentWenn")
					|| jsonObject.has("chat")) {
				if (jsonObject.has("dieserMomentWenn")) {
					jsonObject = jsonObject.getJSONObject("dieserMomentWenn");
				} else if (jsonObject.has("chat")) {
					jsonObject = jsonObject.getJSONObject("chat");
				}
				// ada is assigned only after both code and text are read, so an error object
				// missing either key leaves the result null and nothing is thrown.
				if (jsonObject.has("error")) {
					JSONObject jsonObjectError = jsonObject
							.getJSONObject("error");
					code = jsonObjectError.getString("code");
					text = jsonObjectError.getString("text");
					ada = new ApiDmwAnswer(code, text);
				} else {
					// A wrapped reply without an error object still produces an answer with an
					// empty code and the whole raw reply as its text, so callers throw it as well.
					if (text.length() == 0) {
						text = json;
					}
					ada = new ApiDmwAnswer(code, text);
				}
			}

		} catch (JSONException e) {
		} catch (Exception e1) {
			e1.printStackTrace();
			ada = null;
		}

		return ada;
	}

	/**
	 * Requires action, success and momentData and lets JSONException reach the vote methods.
	 */
	private static VoteMomentBean parseMomentVote(String json)
			throws JSONException {
		final JSONObject jsonObject = new JSONObject(json);

		final String jsonObjectActionText = jsonObject.getString("action");
		final String jsonObjectSuccsessText = jsonObject.getString("success");
		final JSONObject jsonObjectMomentDataText = jsonObject
				.getJSONObject("momentData");
		Moment m = parseMomentObject(jsonObjectMomentDataText);

		VoteMomentBean b = new VoteMomentBean(jsonObjectActionText,
				jsonObjectSuccsessText, m);

		return b;
	}
	
	/**
	 * Returns null only when the string is not a JSON object; otherwise the JSONObject overload's
	 * result is returned, even if partly filled.
	 */
	private static Moment parseMomentObject(String json) {
		Moment m = null;	
		try {
			JSONObject jsonObject = new JSONObject(json);
			m = parseMomentObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}
	
	/**
	 * Fields are read in a fixed order and a missing key stops reading, so a moment without
	 * votes_down keeps username, text and comments but has no votes or ids.
	 */
	private static Moment parseMomentObject(JSONObject jsonObject) {
		Moment moment = new Moment();
		String value;
		try {
			value = jsonObject.getString("username");
			moment.setUserName(value);

			value = jsonObject.getString("text");
			moment.setText(value);
			// commentsData is required; every comment needs all seven keys, and a bad comment
			// stops the whole moment at that point before its comment list is set.
			final JSONArray array = jsonObject.getJSONArray("commentsData");
			List<Comment> commentsData = new LinkedList<Comment>();
			for (int j = 0; j < array.length(); j++) {
				Comment comment = new Comment();

				final JSONObject jsonCommentObject = array.getJSONObject(j);
				value = jsonCommentObject.getString("comment_id");
				comment.setCommentId(value);
				value = jsonCommentObject.getString("username");
				comment.setUserName(value);
				value = jsonCommentObject.getString("user_id");
				comment.setUserId(value);
				value = jsonCommentObject.getString("datetime");
				comment.setDateTime(value);
				value = jsonCommentObject.getString("comment");
				comment.setComment(value);
				value = jsonCommentObject.getString("moment_id");
				comment.setMomentId(value);
				value = jsonCommentObject.getString("city");
				comment.setCity(value);
				commentsData.add(comment);
			}

			moment.setCommentsData(commentsData);
			value = jsonObject.getString("votes_down");
			moment.setVotesDown(value);
			value = jsonObject.getString("votes");
			moment.setVotes(value);
			value = jsonObject.getString("user_id");
			moment.setUserId(value);
			value = jsonObject.getString("text_id");
			moment.setTextId(value);
			value = jsonObject.getString("datetime");
			moment.setDateTime(value);
			value = jsonObject.getString("moment_id");
			moment.setMomentId(value);
			value = jsonObject.getString("checked");
			moment.setChecked(value);
			value = jsonObject.getString("comments");
			moment.setCommentsCount(value);
			value = jsonObject.getString("city");
			moment.setCity(value);
			value = jsonObject.getString("votes_up");
			moment.setVotesUp(value);
			// momentUrl is the only optional moment field and is read last, so its absence never
			// affects the others.
			if(jsonObject.has("momentUrl")){
				value = jsonObject.getString("momentUrl");
				moment.setMomentUrl(value);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return moment;
	}

	/**
	 * Credentials are read from UserDmw on each call, so a login or logout there changes what the
	 * next request sends.
	 */
	private static String getUsername() {
		return UserDmw.getUserName();

	}

	private static String getFacebookUserId() {
		return UserDmw.getFacebookUserId();
	}
	
	private static String getFacebookAccessToken() {
		return UserDmw.getFacebookAccessToken();
	}

	/**
	 * Returns the value cached by the last construction, or null if no ApiFactory has been built
	 * yet.
	 */
	private static String getDeviceId() {
		return deviceId;
	}

	private static String getUserSecret() {
		return UserDmw.getUserSecret();
	}

}
