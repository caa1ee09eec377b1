// State of the replacement server: the content of stubs/server/data.json (its image names become
// addresses on loading) plus everything that requests change (users, sessions, messages, saved
// places, like and has-been clicks, photos and their uploaded files, upload slots, reservations).
// StubServer.reset() replaces the whole Store.
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.bool;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.objects;
import static com.calvaren.stubserver.StubServer.s;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Store {

	static final String DATA_FILE = "stubs/server/data.json";
	/** Members of the data file that name images; the answers carry their addresses (StubServer.img). */
	static final Set<String> IMAGES = Set.of("photos", "url", "thumbnail", "icon", "flagUrl", "userAvatar", "photoUrl", "photo_url",
			"bigImage", "touropLogo", "touropLogoSmall");

	final JsonObject data;
	final long loadedAt = System.currentTimeMillis();
	final Random random = new SecureRandom();

	final Map<Integer, JsonObject> cities = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** messageId, from, to, content, sent (millis), read */
	final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** id, user, kind, objId, type, city, created */
	final List<JsonObject> saves = new ArrayList<JsonObject>();
	/** "kind:id" -> users who clicked */
	final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
	final Map<String, Set<Integer>> beens = new HashMap<String, Set<Integer>>();
	/** photoId, city, userId, title, categoryId, lat, lon, added, url, likes, hasBeen, wantToSee, pending */
	final Map<Integer, JsonObject> photos = new LinkedHashMap<Integer, JsonObject>();
	final Map<String, JsonObject> uploadSlots = new HashMap<String, JsonObject>();
	/** image path of an uploaded photo (/images/upload_7.jpg) -> the JPEG that was sent */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<JsonObject> reservations = new ArrayList<JsonObject>();
	int nextUserId = 1, nextMessageId = 1, nextSaveId = 1, nextPhotoId = 1;

	private Store(JsonObject data) {
		this.data = data;
		for (JsonObject c : list("cities"))
			cities.put(n(c, "geonameId"), c);
		for (JsonObject u : list("users")) {
			u.addProperty("lastLogin", loadedAt - n(u, "lastLoginMinutesAgo") * 60000L);
			users.put(n(u, "userId"), u);
			nextUserId = Math.max(nextUserId, n(u, "userId") + 1);
		}
		for (JsonObject m : list("messages")) {
			JsonObject copy = m.deepCopy();
			copy.addProperty("messageId", nextMessageId++);
			copy.addProperty("sent", loadedAt - n(m, "minutesAgo") * 60000L);
			messages.add(copy);
		}
		for (JsonObject p : list("photos")) {
			JsonObject copy = p.deepCopy();
			copy.addProperty("added", loadedAt - n(p, "addedMinutesAgo") * 60000L);
			copy.addProperty("pending", false);
			photos.put(n(p, "photoId"), copy);
			nextPhotoId = Math.max(nextPhotoId, n(p, "photoId") + 1);
		}
	}

	static Store load() {
		try (Reader in = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			return new Store(addresses(JsonParser.parseReader(in), false).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + Paths.get(DATA_FILE).toAbsolutePath(), e);
		}
	}

	/** Replaces each image name (a value of an IMAGES member that is no address already) by its address. */
	private static JsonElement addresses(JsonElement e, boolean image) {
		if (e.isJsonArray())
			for (int i = 0; i < e.getAsJsonArray().size(); i++)
				e.getAsJsonArray().set(i, addresses(e.getAsJsonArray().get(i), image));
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
				m.setValue(addresses(m.getValue(), IMAGES.contains(m.getKey())));
		else if (image && e.isJsonPrimitive() && !e.getAsString().contains("://"))
			return new JsonPrimitive(StubServer.img(e.getAsString()));
		return e;
	}

	/** The items of one top-level array of the data file (hotels, places, ...). */
	List<JsonObject> list(String name) {
		return objects(data.getAsJsonArray(name));
	}

	List<JsonObject> inCity(String name, int cityId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : list(name))
			if (n(o, "city") == cityId)
				l.add(o);
		return l;
	}

	JsonObject find(String name, String idKey, String id) {
		for (JsonObject o : list(name))
			if (s(o, idKey).equals(id))
				return o;
		return null;
	}

	// ------------------------------------------------------------------ cities and countries

	JsonObject city(int geonameId) {
		return cities.get(geonameId);
	}

	JsonObject city(String geonameId) {
		try {
			return cities.get(Integer.parseInt(geonameId.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	JsonObject country(String code) {
		JsonElement c = data.getAsJsonObject("countries").get(code);
		return c == null ? new JsonObject() : c.getAsJsonObject();
	}

	String cityName(JsonObject city, String lang) {
		return "pl".equals(lang) ? s(city, "namePl") : s(city, "name");
	}

	String countryName(JsonObject city, String lang) {
		JsonObject c = country(s(city, "countryCode"));
		return "pl".equals(lang) ? s(c, "namePl") : s(c, "name");
	}

	String flag(String countryCode) {
		return s(country(countryCode), "flagUrl");
	}

	/** "Paris, France" for a city id, "" when unknown. */
	String geoAddress(int cityId) {
		JsonObject c = city(cityId);
		return c == null ? "" : s(c, "name") + ", " + countryName(c, "en");
	}

	/** The content city nearest to a point (the cities that have boards), or any city when all=true. */
	JsonObject nearestCity(double lat, double lng, boolean all) {
		JsonObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (JsonObject c : cities.values()) {
			if (!all && !bool(c, "content"))
				continue;
			double d = StubServer.km(lat, lng, dbl(c, "lat"), dbl(c, "lng"));
			if (d < bestKm) {
				bestKm = d;
				best = c;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ users

	JsonObject userByEmail(String email) {
		for (JsonObject u : users.values())
			if (!email.trim().isEmpty() && s(u, "userEmail").equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	JsonObject userByFacebook(String facebookId) {
		for (JsonObject u : users.values())
			if (s(u, "userFacebookId").equals(facebookId))
				return u;
		return null;
	}

	int unread(int userId) {
		int count = 0;
		for (JsonObject m : messages)
			if (n(m, "to") == userId && !bool(m, "read"))
				count++;
		return count;
	}

	/** The user as UserData (no password), with the current unread count. */
	JsonObject userData(JsonObject u) {
		JsonObject o = StubServer.pick(u, "userId", "userName", "userFacebookId", "userNick", "userEmail", "userCountryIso",
				"userHomeTown", "userFriendly", "userPlaces", "userHowTravel", "userBirthdate", "userGender", "userSurname",
				"modCitiesCityId", "userBudget");
		o.addProperty("unreadMessages", unread(n(u, "userId")));
		return o;
	}

	/** City name of the user's home town, e.g. "Paris". */
	String homeCity(JsonObject u) {
		JsonObject c = city(s(u, "modCitiesCityId"));
		if (c != null)
			return s(c, "name");
		String town = s(u, "userHomeTown");
		int comma = town.indexOf(',');
		return comma < 0 ? town : town.substring(0, comma);
	}

	String profileLink(JsonObject u) {
		return "http://newapi.travelapp.example/user/" + s(u, "userNick");
	}

	// ------------------------------------------------------------------ objects, counters, saves

	/**
	 * The kind of object behind a numeric type code of Saved/savePlace, HasBeen/setHasBeen and
	 * SavedItem.type, or null.
	 */
	static String kindOfType(int type) {
		switch (type) {
		case 0:
		case 10:
			return "attraction";
		case 1:
			return "photo";
		case 2:
			return "hotel";
		case 3:
			return "restaurant";
		case 4:
			return "panorama";
		case 5:
			return "entry";
		case 6:
			return "deal";
		case 7:
			return "rental";
		case 8:
			return "place4sqr";
		default:
			return null;
		}
	}

	/** The kind of object behind a Like/setLike type, or null. Tours send their source's name or nothing. */
	static String kindOfLike(String type) {
		switch (type) {
		case "business":
			return "attraction";
		case "photo":
		case "hotel":
		case "rental":
		case "entry":
		case "place4sqr":
			return type;
		case "restaurants":
			return "restaurant";
		case "":
		case "city-discovery":
		case "viator":
		case "gyg":
			return "thing";
		default:
			return null;
		}
	}

	/** The object of a kind with that id, or null. "entry" covers source-1 places and posts. */
	JsonObject resolve(String kind, String id) {
		switch (kind) {
		case "attraction":
			return find("attractions", "attr_id", id);
		case "photo":
			try {
				JsonObject p = photos.get(Integer.parseInt(id.trim()));
				return p == null || bool(p, "pending") ? null : p;
			} catch (NumberFormatException e) {
				return null;
			}
		case "hotel":
			return find("hotels", "id", id);
		case "restaurant":
			return find("restaurants", "id", id);
		case "panorama":
			return find("panoramas", "pan_id", id);
		case "entry":
			JsonObject place = place(id, "1");
			return place != null ? place : find("posts", "entryId", id);
		case "deal":
			return find("deals", "entryId", id);
		case "rental":
			return find("rentals", "fk_id", id);
		case "place4sqr":
			return place(id, "2");
		case "thing":
			return find("things", "id", id);
		default:
			return null;
		}
	}

	JsonObject place(String id, String source) {
		for (JsonObject p : list("places"))
			if (s(p, "id").equals(id) && (source == null || s(p, "source").equals(source)))
				return p;
		return null;
	}

	private static Set<Integer> clicks(Map<String, Set<Integer>> m, String key) {
		Set<Integer> s = m.get(key);
		if (s == null) {
			s = new HashSet<Integer>();
			m.put(key, s);
		}
		return s;
	}

	Set<Integer> likes(String kind, String id) {
		return clicks(likes, kind + ":" + id);
	}

	Set<Integer> beens(String kind, String id) {
		return clicks(beens, kind + ":" + id);
	}

	JsonObject save(int userId, String kind, String id) {
		for (JsonObject sv : saves)
			if (n(sv, "user") == userId && s(sv, "kind").equals(kind) && s(sv, "objId").equals(id))
				return sv;
		return null;
	}

	int saveCount(String kind, String id) {
		int count = 0;
		for (JsonObject sv : saves)
			if (s(sv, "kind").equals(kind) && s(sv, "objId").equals(id))
				count++;
		return count;
	}

	int likeCount(String kind, String id, JsonObject item) {
		return n(item, "likes") + likes(kind, id).size();
	}

	int beenCount(String kind, String id, JsonObject item) {
		return n(item, "hasBeen") + beens(kind, id).size();
	}

	int wantCount(String kind, String id, JsonObject item) {
		return n(item, "wantToSee") + saveCount(kind, id);
	}

	/** Adds likes, hasBeen, wantToSee and the three *AlreadyClick flags of the session user. */
	void counters(JsonObject out, String kind, String id, JsonObject item, int userId) {
		out.addProperty("likes", String.valueOf(likeCount(kind, id, item)));
		out.addProperty("hasBeen", String.valueOf(beenCount(kind, id, item)));
		out.addProperty("wantToSee", String.valueOf(wantCount(kind, id, item)));
		out.addProperty("likesAlreadyClick", likes(kind, id).contains(userId));
		out.addProperty("hasBeenAlreadyClick", beens(kind, id).contains(userId));
		out.addProperty("wantToSeeAlreadyClick", save(userId, kind, id) != null);
	}

	/** Adds geonameId and geoAddress of the item's city. */
	void geo(JsonObject out, JsonObject item) {
		out.addProperty("geonameId", n(item, "city"));
		out.addProperty("geoAddress", geoAddress(n(item, "city")));
	}
}
