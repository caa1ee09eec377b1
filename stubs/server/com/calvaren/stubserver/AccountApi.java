// Part of the replacement server: accounts (User/*) and the start-up settings.
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.s;

import java.util.List;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonObject;

/**
 * Maps each account route and the settings route to a handler that reads request parameters
 * through Req and looks up or changes users in the shared Store. A handler either returns a JSON
 * reply, mostly built with obj, or throws ApiError with a code and a message. Login, registration
 * and Facebook sign-in all end in loggedIn, which stamps lastLogin, keeps a non-empty deviceId and
 * then opens the session. newUser takes the next id from the Store and starts every profile field
 * as an empty string.
 */
final class AccountApi {

	private AccountApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("User/login", AccountApi::login);
		routes.put("User/register", AccountApi::registerUser);
		routes.put("User/edit", AccountApi::edit);
		routes.put("User/loginFacebook", AccountApi::loginFacebook);
		routes.put("User/forgottenPassword", AccountApi::forgottenPassword);
		routes.put("User/getBon", AccountApi::getBon);
		routes.put("start/getSettings", r -> r.st.data.getAsJsonObject("settings").deepCopy());
	}

	/** email + password; opens a session. */
	static Object login(Req r) {
		JsonObject u = r.st.userByEmail(r.p("email", ""));
		if (u == null || !s(u, "password").equals(r.p("password")))
			throw new ApiError("BAD_LOGIN", "Incorrect e-mail or password");
		loggedIn(r, u);
		return obj("user", r.st.userData(u));
	}

	/** userName or userNick, userEmail, userPasswd, home town; refuses a taken e-mail. */
	static Object registerUser(Req r) {
		String email = r.p("userEmail", "");
		if (email.isEmpty())
			throw new ApiError("NO_EMAIL", "Please give your e-mail address");
		if (r.st.userByEmail(email) != null)
			throw new ApiError("EMAIL_TAKEN", "This e-mail address is already registered");
		String nick = r.p("userNick", r.p("userName", email.substring(0, Math.max(1, email.indexOf('@')))));
		JsonObject u = newUser(r.st);
		u.addProperty("userName", r.p("userName", nick));
		u.addProperty("userNick", nick);
		u.addProperty("userEmail", email);
		u.addProperty("password", r.p("userPasswd", ""));
		u.addProperty("userFacebookId", r.p("userFacebookId", ""));
		u.addProperty("userHomeTown", r.p("userHomeTown", ""));
		u.addProperty("userCountryIso", r.p("countryCode", ""));
		u.addProperty("modCitiesCityId", r.p("geonameId", ""));
		loggedIn(r, u);
		return obj("user", r.st.userData(u));
	}

	/** Updates the fields sent (profile, or only the password) of the session user. */
	static Object edit(Req r) {
		JsonObject u = r.user();
		if (r.p("userId") != null && r.i("userId", -1) != n(u, "userId"))
			throw new ApiError("FORBIDDEN", "You can only change your own profile");
		for (String k : new String[] { "userBirthdate", "userGender", "userName", "userHomeTown", "userBudget",
				"userHowTravel", "userFriendly", "userPlaces" })
			if (r.p(k) != null)
				u.addProperty(k, r.p(k).trim());
		if (r.p("countryCode") != null)
			u.addProperty("userCountryIso", r.p("countryCode").trim());
		if (r.p("geonameId") != null)
			u.addProperty("modCitiesCityId", r.p("geonameId").trim());
		if (r.p("userPasswd") != null)
			u.addProperty("password", r.p("userPasswd"));
		return obj("user", r.st.userData(u));
	}

	/**
	 * facebookid: signs in the user with that Facebook id, registering one first when there is
	 * none. Either way the user ends up registered and logged in, so didRegisterSuccesfully is true.
	 */
	static Object loginFacebook(Req r) {
		String fb = r.p("facebookid", "");
		if (fb.isEmpty())
			throw new ApiError("NO_FACEBOOK_ID", "Facebook sign-in failed");
		JsonObject u = r.st.userByFacebook(fb);
		if (u == null) {
			u = newUser(r.st);
			u.addProperty("userNick", "fb" + fb);
			u.addProperty("userFacebookId", fb);
		}
		loggedIn(r, u);
		return obj("user", r.st.userData(u), "didRegisterSuccesfully", true);
	}

	/** email: "sends" a reminder; refuses an unknown address. */
	static Object forgottenPassword(Req r) {
		JsonObject u = r.st.userByEmail(r.p("email", ""));
		if (u == null)
			throw new ApiError("NO_SUCH_EMAIL", "There is no account with this e-mail address");
		return "A password reminder has been sent to " + s(u, "userEmail");
	}

	/** devName manta / lark: the session user's voucher for that device. */
	static Object getBon(Req r) {
		JsonObject u = r.user();
		List<String> devices = r.all("devName");
		String dev = devices.contains("manta") ? "manta" : devices.contains("lark") ? "lark" : null;
		if (dev == null)
			throw new ApiError("NO_BON", "Vouchers are available only on Manta and Lark devices");
		int id = n(u, "userId");
		String check = Integer.toString(Math.floorMod((dev + "/" + id).hashCode(), 36 * 36 * 36 * 36), 36).toUpperCase();
		String code = dev.toUpperCase() + "-" + String.format("%05d", id) + "-" + "0000".substring(check.length()) + check;
		return obj("bonCode", code, "bonTerms", "One voucher per user and " + dev.substring(0, 1).toUpperCase()
				+ dev.substring(1) + " device. Show the code when you book a hotel or a trip through the phone line.");
	}

	private static JsonObject newUser(Store st) {
		int id = st.nextUserId++;
		JsonObject u = obj("userId", id, "userName", "", "userSurname", "", "userNick", "", "userEmail", "", "password", "",
				"userFacebookId", "", "userCountryIso", "", "modCitiesCityId", "", "userHomeTown", "", "userBirthdate", "",
				"userGender", "", "userBudget", "", "userHowTravel", "", "userPlaces", "", "userFriendly", "",
				"userAvatar", "");
		st.users.put(id, u);
		return u;
	}

	private static void loggedIn(Req r, JsonObject u) {
		u.addProperty("lastLogin", System.currentTimeMillis());
		if (!r.p("deviceId", "").isEmpty())
			u.addProperty("deviceId", r.p("deviceId", ""));
		r.login(u);
	}
}
