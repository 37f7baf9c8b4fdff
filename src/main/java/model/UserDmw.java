/*
 * Keeps the signed-in user's account and Facebook session data in static fields and mirrors them
 * to the app's private shared preferences. The constructor must run first with a Context, since
 * loadData, saveData and every method that calls saveData reach the preferences through it. Each
 * bean-based setter copies fields into the static state and then saves every field at once;
 * loadData reads them back and keeps the current value for any key that is missing or empty.
 * isLogIn and isFBLogIn derive login state from whether the name, secret and Facebook fields are
 * non-empty.
 */
package model;

import android.content.Context;

import androidUtil.preferences.PreferencesSaver;

import java.util.Locale;

import model.bean.FacebookRegisterBean;
import model.bean.UserDataBean;
import model.bean.UserFBLoginBean;
import model.bean.UserLoginBean;
import model.bean.UserRegisterBean;

public class UserDmw {
	/**
	 * All state is static and shared process-wide; only firstStartNewsletterSeen starts with a
	 * value, the text false, and the rest are null until set or loaded.
	 */
	private static String userName, email, city, password, userSecret,
			facebookUserId, facebookAccessToken, facebookAccessExpires,
			firstStartNewsletterSeen = "false";

	/**
	 * Name of the preferences file that loadData and saveData both use.
	 */
	private static final String PREF = "APPPREFERENCES";

	/**
	 * Set only by the constructor; loadData and saveData throw NullPointerException if no instance
	 * was created first.
	 */
	private static Context context;
	public UserDmw(Context context) {
		UserDmw.context = context;
	}

	/**
	 * Stores the name and secret from a regular login; with both non-empty, isLogIn turns true.
	 */
	public static void setLoginUserData(UserLoginBean ulb) {
		UserDmw.setUserName(ulb.getUserName());
		UserDmw.setUserSecret(ulb.getSecret());
		UserDmw.saveData();
	}

	public static void setFBLoginUserData(UserFBLoginBean ufblb) {
		// An existing login keeps its name and secret; otherwise the Facebook name becomes the
		// user name and the secret is emptied, so isLogIn stays false until a secret arrives.
		if (!UserDmw.isLogIn()) {
			UserDmw.setUserName(ufblb.getFbUser());
			UserDmw.setUserSecret("");
		}
		if (ufblb.getLocale() != null) {
			// The locale string is used as a country code and its display name in the default
			// language is stored as the city, e.g. code DE gives Germany on an English device.
			final Locale l = new Locale("", ufblb.getLocale());
			final String country = l.getDisplayCountry();
			UserDmw.setCity(country);
		}
		// Token and Facebook id are set even when a login already existed, so isFBLogIn can turn
		// true.
		UserDmw.facebookAccessToken = ufblb.getAccessToken();
		UserDmw.facebookUserId = ufblb.getFbUserId();
		UserDmw.saveData();
	}

	/**
	 * Overwrites city, email, name, Facebook id and secret with whatever the bean holds, nulls
	 * included.
	 */
	public static void setDataByUserDataBean(UserDataBean b) {
		UserDmw.setCity(b.getCity());
		UserDmw.setEmail(b.getEmail());
		UserDmw.setUserName(b.getUserName());
		UserDmw.setFacebookUserId(b.getFb_userId());
		UserDmw.setUserSecret(b.getSecret());
		UserDmw.saveData();
	}

	public static void setFBRegisterData(FacebookRegisterBean frd) {
		UserDmw.setUserName(frd.getUsername());
		UserDmw.setUserSecret(frd.getSecret());
		UserDmw.setEmail(frd.getEmail());
		if (frd.getPassword() != null)
			UserDmw.setPassword(frd.getPassword());
		UserDmw.saveData();
	}

	/**
	 * Kept as text; doFacebookRegister in FacebookControler parses it with Long.parseLong, so it
	 * must be empty or numeric.
	 */
	public static void setFacebookAccessExpires(String facebookAccessExpires) {
		UserDmw.facebookAccessExpires = facebookAccessExpires;
	}

	/**
	 * Static synchronized, like saveData, so both lock on the class and a load cannot interleave
	 * with a save.
	 */
	public synchronized static void loadData() {
		PreferencesSaver pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "username");
		// Each key is read through a fresh PreferencesSaver; a null or empty value leaves the
		// field as it was, so loading never clears data already in memory.
		String pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setUserName(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "password");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setPassword(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "userSecret");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setUserSecret(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "city");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setCity(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "email");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setEmail(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookUserId");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setFacebookUserId(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookAccessToken");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setFacebookAccessToken(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookAccessExpires");
		pref = pr.getPref();
		if (pref != null && !pref.equals(""))
			UserDmw.setFacebookAccessExpires(pref);

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "firstStartNewsletterSeen");
		pref = pr.getPref();
		// Stored as text, so it comes back as whatever string was saved, e.g. the default false.
		if (pref != null && !pref.equals(""))
			UserDmw.setFirstStartNewsletterSeen(pref);
	}

	/**
	 * Writes every field one key at a time, using the same keys loadData reads, so each saved
	 * value is found again on the next load.
	 */
	public synchronized static void saveData() {
		PreferencesSaver pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "username");
		pr.setPref(UserDmw.getUserName());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "password");
		pr.setPref(UserDmw.getPassword());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "userSecret");
		pr.setPref(UserDmw.getUserSecret());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "city");
		pr.setPref(UserDmw.getCity());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "email");
		pr.setPref(UserDmw.getEmail());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookUserId");
		pr.setPref(UserDmw.getFacebookUserId());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookAccessToken");
		pr.setPref(UserDmw.getFacebookAccessToken());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "facebookAccessExpires");
		pr.setPref(UserDmw.getFacebookAccessExpires());

		pr = new PreferencesSaver(context.getSharedPreferences(
				PREF, Context.MODE_PRIVATE), "firstStartNewsletterSeen");
		pr.setPref(UserDmw.getFirstStartNewsletterSeen());

	}

	/**
	 * Clears name, secret, city and email, and through disconnectFacebook the token and Facebook
	 * id; the expiry and newsletter flag stay. Preferences are written twice, once in each method.
	 */
	public static void deleteUser() {
		UserDmw.disconnectFacebook();
		UserDmw.setUserName("");
		UserDmw.setUserSecret("");
		UserDmw.setCity("");
		UserDmw.setEmail("");
		UserDmw.saveData();
	}

	/**
	 * Leaves facebookAccessExpires as it is, unlike userFBLogout, which also empties it.
	 */
	public static void disconnectFacebook() {
		UserDmw.setFacebookAccessToken("");
		UserDmw.setFacebookUserId("");
		UserDmw.saveData();
	}

	/**
	 * Emptying the secret alone turns isLogIn false while name and city stay for the next login.
	 */
	public static void userLogout() {
		UserDmw.setUserSecret("");
		UserDmw.saveData();
	}

	/**
	 * Unlike disconnectFacebook, this also empties the expiry, so doFacebookRegister treats it as
	 * 0 and sets no expiry.
	 */
	public static void userFBLogout() {
		UserDmw.setFacebookAccessExpires("");
		UserDmw.setFacebookUserId("");
		UserDmw.setFacebookAccessToken("");
		UserDmw.saveData();
	}

	public static String getFacebookAccessExpires() {
		return facebookAccessExpires;
	}

	/**
	 * Only the secret comes from the bean; a non-empty name must already be set for isLogIn to
	 * turn true.
	 */
	public static void setUserRegisterData(UserRegisterBean urb) {
		UserDmw.setUserSecret(urb.getSecret());
		UserDmw.saveData();
	}

	public static void setUserName(String userName) {
		UserDmw.userName = userName;
	}

	public static void setEmail(String email) {
		UserDmw.email = email;
	}

	private static void setUserSecret(String userSecret) {
		UserDmw.userSecret = userSecret;
	}

	private static void setFacebookUserId(String facebookUserId) {
		UserDmw.facebookUserId = facebookUserId;
	}

	// the password is intentionally not kept
	private static void setPassword(String password) {
	}

	public static void setFacebookAccessToken(String facebookAccessToken) {
		UserDmw.facebookAccessToken = facebookAccessToken;
	}

	public static void setFirstStartNewsletterSeen(String pref) {
		UserDmw.firstStartNewsletterSeen = pref;
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		UserDmw.city = city;
	}

	public static String getEmail() {
		return email;
	}

	public static String getUserName() {
		return userName;
	}

	private static String getPassword() {
		return password;
	}

	public static String getUserSecret() {
		return userSecret;
	}

	public static String getFacebookUserId() {
		return facebookUserId;
	}

	public static String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public static String getFirstStartNewsletterSeen() {
		return firstStartNewsletterSeen;
	}

	/**
	 * E.g. after userLogout the secret is "", so this is false even though the name is kept.
	 */
	public static boolean isLogIn() {
		return getUserName() != null && !getUserName().equals("")
				&& getUserSecret() != null && !getUserSecret().equals("");
	}

	/**
	 * Requires a normal login too, so a Facebook token with an empty secret, as left by
	 * setFBLoginUserData for a new user, gives false.
	 */
	public static boolean isFBLogIn() {
		return isLogIn() && getFacebookUserId() != null
				&& !getFacebookUserId().equals("")
				&& getFacebookAccessToken() != null
				&& !getFacebookAccessToken().equals("");
	}
}
