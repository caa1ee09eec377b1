// Part of the replacement server: saved places (Saved/*), the like and has-been counters
// (Like/setLike, HasBeen/setHasBeen) and the places around a position (Location/*), all in the
// SavedItem shape.
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.firstPhoto;
import static com.calvaren.stubserver.StubServer.img;
import static com.calvaren.stubserver.StubServer.km;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonObject;

final class SavedApi {

	private SavedApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("Saved/savePlace", SavedApi::save);
		routes.put("Saved/getCities", SavedApi::cities);
		routes.put("Saved/getListForCity", SavedApi::listForCity);
		routes.put("Saved/deletePlace", SavedApi::delete);
		routes.put("Like/setLike", SavedApi::like);
		routes.put("HasBeen/setHasBeen", SavedApi::hasBeen);
		routes.put("Location/getPlacesOnMap", r -> near(r, 25, 50));
		routes.put("Location/getPlacesForAugmentedReality", r -> near(r, 10, 30));
	}

	/** cityId, objId, type (numeric): saves it once per user; returns the object's new want-to-see count. */
	static Object save(Req r) {
		int me = n(r.user(), "userId");
		String kind = Store.kindOfType(r.i("type", -1));
		JsonObject o = target(r, kind);
		String id = r.p("objId", "");
		if (r.st.save(me, kind, id) != null)
			throw new ApiError("ALREADY_SAVED", "This place is already saved");
		int city = r.st.city(r.p("cityId", "")) != null ? r.i("cityId", 0) : n(o, "city");
		r.st.saves.add(obj("id", r.st.nextSaveId++, "user", me, "kind", kind, "objId", id, "city", city,
				"created", System.currentTimeMillis()));
		return String.valueOf(r.st.wantCount(kind, id, o));
	}

	/**
	 * The user's saved places grouped by city, most recently saved city first; an error when there
	 * is none, which the app shows as "nothing saved".
	 */
	static Object cities(Req r) {
		int me = n(r.user(), "userId");
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (int i = r.st.saves.size() - 1; i >= 0; i--) {
			JsonObject sv = r.st.saves.get(i);
			if (n(sv, "user") == me)
				counts.merge(n(sv, "city"), 1, Integer::sum);
		}
		if (counts.isEmpty())
			throw new ApiError("NOTHING_SAVED", "You have not saved any places yet");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			JsonObject c = r.st.city(e.getKey());
			rows.add(obj("cityId", String.valueOf(e.getKey()), "cityName", s(c, "name"), "countryName", r.st.countryName(c, "en"),
					"countryFlag", r.st.flag(s(c, "countryCode")), "placesCount", String.valueOf(e.getValue())));
		}
		return obj("list", arr(rows));
	}

	/** cityId, beginRow: the user's saved places in that city. */
	static Object listForCity(Req r) {
		int me = n(r.user(), "userId");
		int city = r.i("cityId", 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject sv : r.st.saves)
			if (n(sv, "user") == me && n(sv, "city") == city) {
				JsonObject o = r.st.resolve(s(sv, "kind"), s(sv, "objId"));
				if (o == null)
					continue;
				JsonObject item = item(r.st, s(sv, "kind"), o);
				item.addProperty("id", s(sv, "id"));
				item.addProperty("user_id", String.valueOf(me));
				item.addProperty("city_id", String.valueOf(city));
				rows.add(item);
			}
		return obj("list", arr(rows.subList(Math.min(rows.size(), Math.max(0, r.i("beginRow", 0))), rows.size())));
	}

	/** id (SavedItem.id): removes one of the user's saves. */
	static Object delete(Req r) {
		int me = n(r.user(), "userId");
		String id = r.p("id", "");
		for (JsonObject sv : r.st.saves)
			if (n(sv, "user") == me && s(sv, "id").equals(id)) {
				r.st.saves.remove(sv);
				return "OK";
			}
		throw new ApiError("NOT_FOUND", "This place is not on your list");
	}

	/** objId, type (hotel, restaurants, business, entry, place4sqr, rental, photo, or a tour source): new like count. */
	static Object like(Req r) {
		int me = n(r.user(), "userId");
		String kind = Store.kindOfLike(r.p("type", ""));
		JsonObject o = target(r, kind);
		String id = r.p("objId", "");
		r.st.likes(kind, id).add(me);
		return String.valueOf(r.st.likeCount(kind, id, o));
	}

	/** objId, type (numeric): new has-been count. */
	static Object hasBeen(Req r) {
		int me = n(r.user(), "userId");
		String kind = Store.kindOfType(r.i("type", -1));
		JsonObject o = target(r, kind);
		String id = r.p("objId", "");
		r.st.beens(kind, id).add(me);
		return String.valueOf(r.st.beenCount(kind, id, o));
	}

	/** The object of that kind that objId names; refuses an unknown kind or object. */
	private static JsonObject target(Req r, String kind) {
		if (kind == null)
			throw new ApiError("BAD_TYPE", "Unknown kind of place");
		JsonObject o = r.st.resolve(kind, r.p("objId", ""));
		if (o == null)
			throw new ApiError("NOT_FOUND", "This place does not exist");
		return o;
	}

	/** latitude, longitude: everything with a position within radiusKm, nearest first, at most max items. */
	static Object near(Req r, double radiusKm, int max) {
		double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		String[][] sources = { { "hotels", "hotel" }, { "restaurants", "restaurant" }, { "attractions", "attraction" },
				{ "places", null }, { "rentals", "rental" }, { "deals", "deal" }, { "panoramas", "panorama" } };
		List<Object[]> all = new ArrayList<Object[]>();
		for (String[] src : sources)
			for (JsonObject o : r.st.list(src[0]))
				all.add(new Object[] { src[1] != null ? src[1] : s(o, "source").equals("1") ? "entry" : "place4sqr", o });
		for (JsonObject p : r.st.photos.values())
			if (!StubServer.bool(p, "pending"))
				all.add(new Object[] { "photo", p });
		for (Object[] k : all) {
			JsonObject item = item(r.st, (String) k[0], (JsonObject) k[1]);
			double d = km(lat, lng, dbl(item, "lat"), dbl(item, "lng"));
			if (d <= radiusKm) {
				item.addProperty("distance", Math.round(d * 1000) / 1000.0);
				found.add(item);
			}
		}
		found.sort(Comparator.comparingDouble(i -> dbl(i, "distance")));
		return obj("list", arr(found.subList(0, Math.min(max, found.size()))));
	}

	/** An object as a SavedItem: type code, obj_id, name and title, category, address, picture, pin icon, position. */
	static JsonObject item(Store st, String kind, JsonObject o) {
		String id, name, category, address, photo, stars = "";
		int type;
		double lat, lng;
		switch (kind) {
		case "hotel":
			type = 2;
			id = s(o, "id");
			name = s(o, "name");
			category = "Hotel";
			address = s(o, "address");
			photo = s(o, "photo_url");
			stars = s(o, "stars");
			lat = dbl(o, "latitude");
			lng = dbl(o, "longitude");
			break;
		case "restaurant":
			type = 3;
			id = s(o, "id");
			name = s(o, "name");
			category = s(o, "cat_name");
			address = s(o, "address");
			photo = firstPhoto(o);
			stars = s(o, "stars");
			lat = dbl(o, "lat");
			lng = dbl(o, "lng");
			break;
		case "attraction":
			type = s(o, "type").equals("business") ? 10 : 0;
			id = s(o, "attr_id");
			name = s(o, "attr_name");
			category = type == 10 ? "Business" : "Attraction";
			address = st.geoAddress(n(o, "city"));
			photo = s(o, "url");
			lat = dbl(o, "attr_lat");
			lng = dbl(o, "attr_lon");
			break;
		case "entry":
		case "place4sqr":
			type = kind.equals("entry") ? 5 : 8;
			id = s(o, "id");
			name = s(o, "name");
			category = s(o, "catName");
			address = s(o, "address");
			photo = firstPhoto(o);
			lat = dbl(o, "lat");
			lng = dbl(o, "lng");
			break;
		case "rental":
			type = 7;
			id = s(o, "fk_id");
			name = s(o, "name");
			category = "Holiday rental";
			address = s(o, "address1") + ", " + s(o, "address2");
			photo = firstPhoto(o);
			lat = dbl(o, "latitude");
			lng = dbl(o, "longitude");
			break;
		case "deal":
			type = 6;
			id = s(o, "entryId");
			name = s(o, "entryPostTitle");
			category = "Deal";
			address = s(o, "address");
			photo = firstPhoto(o);
			lat = dbl(o, "lat");
			lng = dbl(o, "lng");
			break;
		case "panorama":
			type = 4;
			id = s(o, "pan_id");
			name = s(o, "name");
			category = "Panorama";
			address = st.geoAddress(n(o, "city"));
			photo = s(o, "thumbnail");
			lat = dbl(o, "latitude");
			lng = dbl(o, "longitude");
			break;
		case "photo":
			type = 1;
			id = s(o, "photoId");
			name = s(o, "title");
			category = PhotosApi.categoryName(st, n(o, "categoryId"), "en");
			address = st.geoAddress(n(o, "city"));
			photo = s(o, "url");
			lat = dbl(o, "lat");
			lng = dbl(o, "lon");
			break;
		default:
			throw new ApiError("BAD_TYPE", "Unknown kind of place");
		}
		return obj("id", id, "user_id", "", "type", type, "obj_id", id, "city_id", s(o, "city"), "photoUrl", photo,
				"icon", img("pin_" + kind), "name", name, "title", name, "category", category, "distance", 0, "address", address,
				"latitude", lat, "longitude", lng, "elevation", 0, "lat", lat, "lng", lng, "stars", stars);
	}
}
