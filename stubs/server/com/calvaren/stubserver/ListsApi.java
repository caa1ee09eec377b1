// Part of the replacement server: the city board (Recommendation/* lists and city information),
// the travel recommendations and the detail pages (Detail/*) of hotels, places, restaurants,
// attractions, tours, rentals, deals and posts.
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.ago;
import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.bool;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.firstPhoto;
import static com.calvaren.stubserver.StubServer.km;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.objects;
import static com.calvaren.stubserver.StubServer.page;
import static com.calvaren.stubserver.StubServer.pick;
import static com.calvaren.stubserver.StubServer.s;
import static com.calvaren.stubserver.StubServer.wrap;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ListsApi {

	private ListsApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("Recommendation/getList", ListsApi::recommendations);
		routes.put("Recommendation/getCityInfo", ListsApi::cityInfo);
		routes.put("Recommendation/getGoodies", ListsApi::goodies);
		routes.put("Recommendation/getHotels", ListsApi::hotels);
		routes.put("Recommendation/getPlaces", ListsApi::places);
		routes.put("Recommendation/getRestaurants", ListsApi::restaurants);
		routes.put("Recommendation/getAttractions", ListsApi::attractions);
		routes.put("Recommendation/getThingsToDo", ListsApi::things);
		routes.put("Recommendation/getDeals", ListsApi::deals);
		routes.put("Recommendation/getRentals", ListsApi::rentals);
		routes.put("Recommendation/getPostList", ListsApi::posts);
		routes.put("Recommendation/getPostById", ListsApi::post);
		routes.put("Recommendation/getCommunity", ListsApi::community);
		routes.put("Detail/getHotel", ListsApi::hotel);
		routes.put("Detail/getPlace", ListsApi::place);
		routes.put("Detail/getRestaurant", ListsApi::restaurant);
		routes.put("Detail/getAttraction", ListsApi::attraction);
		routes.put("Detail/getThing", ListsApi::thing);
		routes.put("Detail/getDeal", ListsApi::deal);
		routes.put("Detail/getRental", ListsApi::rental);
	}

	// ------------------------------------------------------------------ recommendations and city

	/**
	 * Cities worth a trip for the session user, best first: scored on the kinds of places the user
	 * likes (userPlaces bits against the city's tags), travelling with family, the budget against
	 * the city's price level and the distance from the home town. A guest gets the default list
	 * of the data file, reached from Warsaw.
	 */
	static Object recommendations(Req r) {
		Store st = r.st;
		JsonObject u = r.sessionUser();
		JsonObject home = u == null ? null : st.city(s(u, "modCitiesCityId"));
		JsonObject from = home != null ? home : st.city(756135);
		List<JsonObject> cities = new ArrayList<JsonObject>();
		if (u == null) {
			for (JsonElement id : st.data.getAsJsonArray("guestRecommendations"))
				if (st.city(id.getAsInt()) != from)
					cities.add(st.city(id.getAsInt()));
		} else {
			for (JsonObject c : st.cities.values())
				if (bool(c, "content") && c != from)
					cities.add(c);
			final int places = n(u, "userPlaces"), how = n(u, "userHowTravel");
			final int budget = s(u, "userBudget").isEmpty() ? 1 : n(u, "userBudget");
			cities.sort(Comparator.comparingDouble((JsonObject c) -> -(3 * Integer.bitCount(places & n(c, "tags"))
					+ ((how & 1) != 0 ? n(c, "rankingFamily") / 2.0 : 0) - 4 * Math.abs(budget - n(c, "costLevel"))
					- km(dbl(from, "lat"), dbl(from, "lng"), dbl(c, "lat"), dbl(c, "lng")) / 1000)));
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : cities) {
			TravelApi.Plan plan = TravelApi.plan(from, c);
			rows.add(obj("cityCountryName", st.countryName(c, "en"), "travelTo", n(c, "geonameId"), "travelToName", s(c, "name"),
					"travelToFlag", st.flag(s(c, "countryCode")), "travelPrice", "from " + TravelApi.money(plan.cheapestEur()),
					"travelTime", TravelApi.duration(plan.fastestHours(), "en"), "travelCar", plan.car, "travelTrain", plan.train,
					"travelFlight", plan.flight, "isNew", bool(c, "isNew")));
		}
		return obj("list", arr(rows));
	}

	/**
	 * cityId: name, position, rankings and the four-day forecast starting today. The data file
	 * holds midsummer temperatures; the season lowers them (by about 12 degrees in January).
	 */
	static Object cityInfo(Req r) {
		JsonObject c = city(r);
		JsonArray forecast = new JsonArray();
		JsonArray days = c.getAsJsonArray("forecast");
		for (int i = 0; days != null && i < days.size(); i++) {
			JsonObject d = days.get(i).getAsJsonObject();
			LocalDate day = LocalDate.now().plusDays(i);
			long season = Math.round(6 * (1 - Math.cos(2 * Math.PI * (day.getDayOfYear() - 196) / 365.0)));
			forecast.add(obj("dt", day.format(DateTimeFormatter.ofPattern("EEE dd.MM", Locale.ENGLISH)),
					"temp", (n(d, "temp") - season) + "°C", "weather", obj("iconUrl", s(d, "icon"), "id", String.valueOf(800 + i),
							"main", s(d, "main"), "description", s(d, "description"))));
		}
		JsonObject out = pick(c, "rankingEntertainment", "rankingCulture", "rankingFamily", "rankingFood", "rankingLuxury",
				"rankingAdrenaline");
		out.add("forecast", forecast);
		out.addProperty("cityName", s(c, "name"));
		out.addProperty("cityCountryName", r.st.countryName(c, "en"));
		out.addProperty("latitude", dbl(c, "lat"));
		out.addProperty("longtitude", dbl(c, "lng"));
		return obj("city", out);
	}

	/** cityId: the partner links filled in for the city. */
	static Object goodies(Req r) {
		JsonObject c = city(r);
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> e : r.st.data.getAsJsonObject("goodies").entrySet())
			out.addProperty(e.getKey(), e.getValue().getAsString().replace("{city}", slug(s(c, "name")))
					.replace("{cityPl}", slug(s(c, "namePl"))).replace("{country}", s(c, "countryCode"))
					.replace("{currency}", TravelApi.currency(c)));
		return obj("goodies", out);
	}

	// ------------------------------------------------------------------ lists

	/** cityId, sort prize (default) | preferred | distance, beginRow. */
	static Object hotels(Req r) {
		final JsonObject c = city(r);
		List<JsonObject> hotels = r.st.inCity("hotels", n(c, "geonameId"));
		String sort = r.p("sort", "prize");
		if (sort.equals("preferred"))
			hotels.sort(Comparator.comparingInt(h -> n(h, "preferred")));
		else if (sort.equals("distance"))
			hotels.sort(Comparator.comparingDouble(h -> km(dbl(c, "lat"), dbl(c, "lng"), dbl(h, "latitude"), dbl(h, "longitude"))));
		else
			hotels.sort(Comparator.comparingDouble(h -> dbl(h, "minrate")));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject h : hotels)
			rows.add(pick(h, "id", "name", "address", "stars", "currencycode", "minrate", "photo_url", "latitude", "longitude"));
		return obj("hotels", page(rows, r, "beginRow"));
	}

	/** cityId, sort All (default) or a category group (Art, Shop, Food, ...), beginRow. */
	static Object places(Req r) {
		String sort = r.p("sort", "All");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : r.st.inCity("places", n(city(r), "geonameId")))
			if (sort.equals("All") || s(p, "group").equals(sort)) {
				JsonObject row = pick(p, "id", "source", "name", "catName", "address", "lat", "lng");
				row.addProperty("imgUrl", firstPhoto(p));
				rows.add(row);
			}
		return obj("places", page(rows, r, "beginRow"));
	}

	static Object restaurants(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("restaurants", n(city(r), "geonameId"))) {
			JsonObject row = pick(o, "id", "name", "address", "cat_name", "phone", "stars", "lat", "lng");
			row.addProperty("imgUrl", firstPhoto(o));
			rows.add(row);
		}
		return obj("restaurants", page(rows, r, "beginRow"));
	}

	/** cityId, language, width (image width in pixels, passed on in the image URL), beginRow. */
	static Object attractions(Req r) {
		int width = r.i("width", 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("attractions", n(city(r), "geonameId"))) {
			JsonObject row = pick(local(o, r.lang()), "attr_id", "attr_name", "type", "attr_lat", "attr_lon");
			row.addProperty("url", s(o, "url") + (width > 0 ? "?width=" + width : ""));
			rows.add(row);
		}
		return obj("attractions", page(rows, r, "beginRow"));
	}

	static Object things(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("things", n(city(r), "geonameId")))
			rows.add(pick(o, "id", "source", "tourName", "bigImage", "minPrice", "currency", "duration", "startingTime"));
		return obj("things", page(rows, r, "beginRow"));
	}

	static Object deals(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("deals", n(city(r), "geonameId"))) {
			JsonObject row = pick(o, "entryId", "entryPostTitle", "entryContent", "place", "time");
			row.addProperty("entryPhotos", firstPhoto(o));
			rows.add(row);
		}
		return obj("deals", page(rows, r, "beginRow"));
	}

	static Object rentals(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("rentals", n(city(r), "geonameId"))) {
			JsonObject row = pick(o, "fk_id", "bed", "latitude", "longitude");
			row.addProperty("photo_url", firstPhoto(o));
			row.add("details", pick(o, "name", "currency", "bedroom_count", "bathroom_count"));
			row.add("rates", pick(o, "day_min_rate"));
			rows.add(row);
		}
		return obj("rentals", page(rows, r, "beginRow"));
	}

	static Object posts(Req r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("posts", n(city(r), "geonameId"))) {
			JsonObject row = pick(o, "entryId", "entryPostTitle", "entryContent");
			row.addProperty("userId", s(o, "userId"));
			row.addProperty("userName", s(r.st.users.get(n(o, "userId")), "userName"));
			rows.add(row);
		}
		return obj("posts", page(rows, r, "beginRow"));
	}

	/** cityId, beginRow: the travellers living in the city (not the asking user), last seen first. */
	static Object community(Req r) {
		JsonObject c = city(r);
		int me = r.userId();
		List<JsonObject> people = new ArrayList<JsonObject>();
		for (JsonObject u : r.st.users.values())
			if (s(u, "modCitiesCityId").equals(s(c, "geonameId")) && n(u, "userId") != me)
				people.add(u);
		people.sort(Comparator.comparingLong((JsonObject u) -> -u.get("lastLogin").getAsLong()));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject u : people) {
			String birth = s(u, "userBirthdate");
			rows.add(obj("userId", n(u, "userId"), "userNick", s(u, "userNick"), "userName", s(u, "userName"),
					"name", r.st.homeCity(u), "userLastLogin", ago(u.get("lastLogin").getAsLong()),
					"userAge", birth.length() >= 4 ? String.valueOf(LocalDate.now().getYear() - Integer.parseInt(birth.substring(0, 4))) : "",
					"userGender", s(u, "userGender"), "userAvatar", s(u, "userAvatar"), "countryCode", r.st.flag(s(u, "userCountryIso")),
					"friendly", n(u, "userFriendly"), "userLink", r.st.profileLink(u)));
		}
		return obj("community", page(rows, r, "beginRow"));
	}

	// ------------------------------------------------------------------ details

	static Object hotel(Req r) {
		JsonObject h = item(r.st.find("hotels", "id", r.p("id", "")), "hotel");
		JsonObject out = pick(h, "id", "name", "address", "stars", "longitude", "latitude", "currencycode", "minrate",
				"photoUrl", "photo_url", "descPl", "descEn", "hotelUrl", "hotelUrlManta");
		out.add("facilities", wrap(h.getAsJsonArray("facilities"), "facilityName"));
		r.st.counters(out, "hotel", s(h, "id"), h, r.userId());
		r.st.geo(out, h);
		return obj("hotel", out);
	}

	/** id, source 1 (an entry: entry* fields) or 2 (a venue). */
	static Object place(Req r) {
		JsonObject p = item(r.st.place(r.p("id", ""), r.p("source", null)), "place");
		boolean entry = s(p, "source").equals("1");
		JsonObject out = pick(p, "id", "source", "name", "catName", "address", "lat", "lng");
		JsonArray photos = p.getAsJsonArray("photos");
		if (entry) {
			out.addProperty("entryId", s(p, "id"));
			out.addProperty("entryName", s(p, "name"));
			out.addProperty("entryContent", s(p, "content"));
			out.addProperty("entryLat", dbl(p, "lat"));
			out.addProperty("entryLot", dbl(p, "lng"));
			JsonArray list = new JsonArray();
			for (JsonElement url : photos)
				list.add(obj("url", url, "smallUrl", url, "modCitiesCityId", n(p, "city")));
			out.add("entryPhotos", list);
		} else {
			JsonArray list = new JsonArray();
			for (JsonElement url : photos)
				list.add(obj("photoUrl", url, "photoUrlBig", url, "photoUrlSmall", url));
			out.add("photos", list);
		}
		out.add("opinions", opinions(r.st, p));
		r.st.counters(out, entry ? "entry" : "place4sqr", s(p, "id"), p, r.userId());
		r.st.geo(out, p);
		return obj("place", out);
	}

	static Object restaurant(Req r) {
		JsonObject o = item(r.st.find("restaurants", "id", r.p("id", "")), "restaurant");
		JsonObject out = pick(o, "id", "name", "address", "phone", "cat_name", "stars", "lat", "lng");
		out.addProperty("imgUrl", firstPhoto(o));
		out.add("photos", wrap(o.getAsJsonArray("photos"), "imageUrl"));
		out.add("opinions", opinions(r.st, o));
		r.st.counters(out, "restaurant", s(o, "id"), o, r.userId());
		r.st.geo(out, o);
		return obj("restaurant", out);
	}

	/** id, language (type and width are not needed to find it). */
	static Object attraction(Req r) {
		JsonObject raw = item(r.st.find("attractions", "attr_id", r.p("id", "")), "attraction");
		JsonObject o = local(raw, r.lang());
		JsonObject out = pick(o, "attr_id", "attr_name", "attr_summary", "type", "attr_lat", "attr_lon", "rating", "url");
		out.add("photos", wrap(o.getAsJsonArray("photos"), "url"));
		out.add("opinions", opinions(r.st, o));
		if (o.has("businessGratis"))
			out.add("businessGratis", local(o.getAsJsonObject("businessGratis"), r.lang()));
		r.st.counters(out, "attraction", s(o, "attr_id"), raw, r.userId());
		r.st.geo(out, o);
		return obj("attraction", out);
	}

	static Object thing(Req r) {
		JsonObject o = item(r.st.find("things", "id", r.p("id", "")), "tour");
		JsonObject out = pick(o, "source", "id", "tour_id", "bookingType", "duration", "linkManta", "tourName", "minPrice",
				"currency", "bigImage", "link", "tourType", "fulldescription", "lat", "lng", "startingTime", "supplier",
				"startingPlace", "IATA", "placeknow_votes");
		out.addProperty("geonameid", s(o, "city"));
		out.addProperty("likes", String.valueOf(r.st.likeCount("thing", s(o, "id"), o)));
		out.addProperty("likesAlreadyClick", r.st.likes("thing", s(o, "id")).contains(r.userId()));
		return obj("thing", out);
	}

	static Object deal(Req r) {
		JsonObject o = item(r.st.find("deals", "entryId", r.p("id", "")), "deal");
		JsonObject out = pick(o, "entryId", "place", "time", "address", "lat", "lng", "entryContent", "entryPostTitle");
		out.add("entryPhotos", wrap(o.getAsJsonArray("photos"), "url"));
		return obj("deal", out);
	}

	static Object rental(Req r) {
		JsonObject o = item(r.st.find("rentals", "fk_id", r.p("id", "")), "holiday rental");
		JsonObject out = pick(o, "fk_id", "bed", "latitude", "longitude");
		out.addProperty("photo_url", firstPhoto(o));
		out.add("details", pick(o, "name", "currency", "url", "urlManta", "bedroom_count", "bathroom_count"));
		out.add("photos", wrap(o.getAsJsonArray("photos"), "url"));
		JsonArray amenities = new JsonArray();
		for (JsonElement a : o.getAsJsonArray("amenities"))
			amenities.add(obj("site_amenity", a, "order", amenities.size() + 1));
		out.add("amenities", amenities);
		JsonArray descriptions = new JsonArray();
		descriptions.add(obj("type", "general", "description", s(o, "description")));
		out.add("descriptions", descriptions);
		out.add("address", pick(o, "address1", "address2"));
		out.add("rates", pick(o, "day_min_rate", "day_max_rate"));
		r.st.counters(out, "rental", s(o, "fk_id"), o, r.userId());
		r.st.geo(out, o);
		return obj("rental", out);
	}

	/** id (entryId): the post with its author. */
	static Object post(Req r) {
		JsonObject o = item(r.st.find("posts", "entryId", r.p("id", "")), "post");
		JsonObject author = r.st.users.get(n(o, "userId"));
		JsonObject out = pick(o, "entryId", "entryPostTitle", "entryContent", "entryUrl");
		JsonArray photos = new JsonArray();
		for (JsonElement url : o.getAsJsonArray("photos"))
			photos.add(obj("photoUrl", url, "photoUrlBig", url, "photoUrlSmall", url));
		out.add("entryPhotos", photos);
		out.addProperty("userId", s(o, "userId"));
		out.addProperty("userName", s(author, "userName"));
		out.addProperty("userAvatar", s(author, "userAvatar"));
		out.addProperty("userFlag", r.st.flag(s(author, "userCountryIso")));
		out.addProperty("userHomeTown", s(author, "userHomeTown"));
		out.addProperty("likes", String.valueOf(r.st.likeCount("entry", s(o, "entryId"), o)));
		out.addProperty("likesAlreadyClick", r.st.likes("entry", s(o, "entryId")).contains(r.userId()));
		return obj("post", out);
	}

	// ------------------------------------------------------------------ helpers

	/** The city of the request's cityId; refuses an unknown one. */
	static JsonObject city(Req r) {
		JsonObject c = r.st.city(r.p("cityId", ""));
		if (c == null)
			throw new ApiError("NO_SUCH_CITY", "Unknown city");
		return c;
	}

	private static JsonObject item(JsonObject o, String what) {
		if (o == null)
			throw new ApiError("NOT_FOUND", "This " + what + " does not exist");
		return o;
	}

	/** The item with its Polish texts (the "pl" member) in place when lang is pl. */
	static JsonObject local(JsonObject o, String lang) {
		JsonObject out = o.deepCopy();
		if ("pl".equals(lang) && o.has("pl"))
			for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("pl").entrySet())
				out.add(e.getKey(), e.getValue());
		out.remove("pl");
		return out;
	}

	private static JsonArray opinions(Store st, JsonObject o) {
		JsonArray out = new JsonArray();
		for (JsonObject op : objects(o.getAsJsonArray("opinions"))) {
			JsonObject u = st.users.get(n(op, "user"));
			out.add(obj("commentContent", s(op, "text"), "commentRating", s(op, "rating"), "commentCreated", s(op, "created"),
					"userName", s(u, "userName"), "userNick", s(u, "userNick"), "userEmail", "", "userAvatar", s(u, "userAvatar"),
					"userLink", st.profileLink(u)));
		}
		return out;
	}

	static String slug(String s) {
		return java.text.Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace("ł", "l"), java.text.Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-");
	}
}
