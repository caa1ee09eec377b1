// Part of the replacement server: photos and panoramas (Photo/*, Recommendation/getPhotosAndPano,
// Detail/getPhotoInfo, Detail/getPanoInfo) and the three-step photo upload (upload/register, the
// upload server's /uploadapi/photo/upload, Upload/update).
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.bool;
import static com.calvaren.stubserver.StubServer.date;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.page;
import static com.calvaren.stubserver.StubServer.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class PhotosApi {

	private PhotosApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("Photo/getCategories", r -> {
			JsonArray list = new JsonArray();
			JsonArray categories = r.st.data.getAsJsonArray("categories");
			for (int i = 0; i < categories.size(); i++)
				list.add(obj("categoryId", i + 1, "categoryName", categoryName(r.st, i + 1, r.lang())));
			return obj("categories", list);
		});
		routes.put("Photo/getCities", PhotosApi::cities);
		routes.put("Photo/getPhotosFromCity", PhotosApi::fromCity);
		routes.put("Photo/getByUserId", PhotosApi::byUser);
		routes.put("Photo/getById", r -> photo(r.st, own(r, "id", false)));
		routes.put("Photo/edit", PhotosApi::edit);
		routes.put("Photo/delete", r -> {
			r.st.photos.remove(n(own(r, "id", true), "photoId"));
			return "OK";
		});
		routes.put("upload/register", PhotosApi::registerUpload);
		routes.put("Upload/update", PhotosApi::update);
		routes.put("Recommendation/getPhotosAndPano", PhotosApi::photosAndPanoramas);
		routes.put("Detail/getPhotoInfo", PhotosApi::photoInfo);
		routes.put("Detail/getPanoInfo", PhotosApi::panoramaInfo);
	}

	/** Name of the 1-based category in the language. */
	static String categoryName(Store st, int id, String lang) {
		JsonArray categories = st.data.getAsJsonArray("categories");
		if (id < 1 || id > categories.size())
			return "";
		return s(categories.get(id - 1).getAsJsonObject(), lang);
	}

	/**
	 * The session user's published photos grouped by city, with the newest photo's date. A user
	 * with none is answered with an error, which the app shows as its "no photos yet" state.
	 */
	static Object cities(Req r) {
		int me = n(r.user(), "userId");
		Map<Integer, List<JsonObject>> byCity = new LinkedHashMap<Integer, List<JsonObject>>();
		for (JsonObject p : newestFirst(r.st))
			if (n(p, "userId") == me)
				byCity.computeIfAbsent(n(p, "city"), k -> new ArrayList<JsonObject>()).add(p);
		if (byCity.isEmpty())
			throw new ApiError("NO_PHOTOS", "You have not added any photos yet");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, List<JsonObject>> e : byCity.entrySet()) {
			JsonObject c = r.st.city(e.getKey());
			rows.add(obj("cityName", s(c, "name"), "cityCountryName", r.st.countryName(c, "en"),
					"modCitiesCityId", String.valueOf(e.getKey()),
					"photoAddTime", date(e.getValue().get(0).get("added").getAsLong(), "yyyy-MM-dd"),
					"photoCount", String.valueOf(e.getValue().size()), "flagUrl", r.st.flag(s(c, "countryCode"))));
		}
		return obj("cities", arr(rows));
	}

	/** id (city): the session user's photos there, newest first. */
	static Object fromCity(Req r) {
		int me = n(r.user(), "userId");
		int city = r.i("id", 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : newestFirst(r.st))
			if (n(p, "userId") == me && n(p, "city") == city)
				rows.add(photo(r.st, p));
		return obj("photos", arr(rows));
	}

	/** userId (the session user when missing): that user's photos, newest first. */
	static Object byUser(Req r) {
		int user = r.p("userId") != null ? r.i("userId", 0) : n(r.user(), "userId");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : newestFirst(r.st))
			if (n(p, "userId") == user)
				rows.add(photo(r.st, p));
		return obj("photos", arr(rows));
	}

	/** photoId, photoTitle, latitude, longitude, modCategoriesCategoryId: changes one of the user's photos. */
	static Object edit(Req r) {
		JsonObject p = own(r, "photoId", true);
		if (r.p("photoTitle") != null)
			p.addProperty("title", r.p("photoTitle").trim());
		if (r.p("latitude") != null && r.p("longitude") != null) {
			p.addProperty("lat", r.d("latitude", dbl(p, "lat")));
			p.addProperty("lon", r.d("longitude", dbl(p, "lon")));
		}
		if (r.p("modCategoriesCategoryId") != null)
			p.addProperty("categoryId", r.i("modCategoriesCategoryId", n(p, "categoryId")));
		return "OK";
	}

	/** cityId: upload credentials for the session user, valid for one hour and one file. */
	static Object registerUpload(Req r) {
		JsonObject u = r.user();
		String slot = Long.toHexString(r.st.random.nextLong());
		JsonObject result = obj("slot", slot, "token", Long.toHexString(r.st.random.nextLong()),
				"userToken", Integer.toHexString((s(u, "userId") + "/" + slot + "/" + r.st.loadedAt).hashCode()),
				"userId", s(u, "userId"), "expires", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		JsonObject registration = result.deepCopy();
		registration.addProperty("city", r.i("cityId", 0));
		r.st.uploadSlots.put(slot, registration);
		return obj("result", result);
	}

	/**
	 * The upload server (not enveloped on success): query slot, token, userToken, userId, expires
	 * from upload/register and a JPEG body. Keeps the file as an unpublished photo of that user, at an
	 * image address of its own (also its small one) that answers with the JPEG.
	 */
	static JsonObject upload(Req r) {
		JsonObject reg = r.st.uploadSlots.get(r.p("slot", ""));
		if (reg == null || !s(reg, "token").equals(r.p("token")) || !s(reg, "userToken").equals(r.p("userToken"))
				|| !s(reg, "userId").equals(r.p("userId")) || !s(reg, "expires").equals(r.p("expires"))
				|| Long.parseLong(s(reg, "expires")) < System.currentTimeMillis() / 1000)
			throw new ApiError("UPLOAD_DENIED", "The upload is not authorised or has expired");
		byte[] b = r.body;
		if (b.length < 4 || (b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8 || (b[2] & 0xff) != 0xFF)
			throw new ApiError("NOT_JPEG", "The file is not a JPEG image");
		r.st.uploadSlots.remove(s(reg, "slot"));
		int id = r.st.nextPhotoId++;
		JsonObject city = r.st.city(n(reg, "city"));
		String file = "/images/upload_" + id + ".jpg";
		r.st.uploads.put(file, b);
		r.st.photos.put(id, obj("photoId", id, "city", n(reg, "city"), "userId", n(reg, "userId"), "title", "", "categoryId", 0,
				"lat", dbl(city, "lat"), "lon", dbl(city, "lng"), "added", System.currentTimeMillis(),
				"url", "http://newapi.travelapp.example" + file, "likes", 0, "hasBeen", 0, "wantToSee", 0, "pending", true));
		return obj("uploaded", obj("id", String.valueOf(id)));
	}

	/** photoId, cityId, categoryId, photoTitle: publishes the uploaded photo. */
	static Object update(Req r) {
		JsonObject p = own(r, "photoId", true);
		if (r.st.city(r.p("cityId", "")) != null) {
			JsonObject city = r.st.city(r.p("cityId", ""));
			if (n(p, "city") != n(city, "geonameId")) {
				p.addProperty("lat", dbl(city, "lat"));
				p.addProperty("lon", dbl(city, "lng"));
			}
			p.addProperty("city", n(city, "geonameId"));
		}
		p.addProperty("categoryId", r.i("categoryId", n(p, "categoryId")));
		p.addProperty("title", r.p("photoTitle", s(p, "title")));
		p.addProperty("pending", false);
		p.addProperty("added", System.currentTimeMillis());
		return obj("photoLink", s(p, "url"), "photoLinkPage", pageLink(p));
	}

	/** cityId, beginRow (photos), beginRow2 (panoramas): ten of each. */
	static Object photosAndPanoramas(Req r) {
		int city = n(ListsApi.city(r), "geonameId");
		List<JsonObject> photos = new ArrayList<JsonObject>();
		for (JsonObject p : newestFirst(r.st))
			if (n(p, "city") == city)
				photos.add(obj("photoId", s(p, "photoId"), "url", s(p, "url"), "smallUrl", small(p),
						"photoAddTime", date(p.get("added").getAsLong(), "yyyy-MM-dd"), "photoTitle", s(p, "title"),
						"modCitiesCityId", city));
		List<JsonObject> panoramas = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.inCity("panoramas", city))
			panoramas.add(obj("pan_id", s(o, "pan_id"), "pan_data", s(o, "name") + ", " + s(o, "date"), "url", s(o, "url"),
					"thumbnail", s(o, "thumbnail")));
		return obj("pnps", obj("photos", page(photos, r, "beginRow"), "panoramas", page(panoramas, r, "beginRow2")));
	}

	/** id: the photo with its author and counters. */
	static Object photoInfo(Req r) {
		JsonObject p = r.st.resolve("photo", r.p("id", ""));
		if (p == null)
			throw new ApiError("NOT_FOUND", "This photo does not exist");
		JsonObject u = r.st.users.get(n(p, "userId"));
		JsonObject out = obj("photoId", n(p, "photoId"), "photoLon", dbl(p, "lon"), "photoLat", dbl(p, "lat"),
				"photoTitle", s(p, "title"), "photoUrl", s(p, "url"), "photoUrlBig", s(p, "url"), "photoUrlSmall", small(p),
				"modUsersUserId", s(p, "userId"), "userNick", s(u, "userNick"), "userCity", r.st.homeCity(u),
				"userCountryFlag", r.st.flag(s(u, "userCountryIso")), "userLink", r.st.profileLink(u), "userAvatar", s(u, "userAvatar"),
				"modCategoriesCategoryId", n(p, "categoryId"), "name", r.st.geoAddress(n(p, "city")));
		r.st.counters(out, "photo", s(p, "photoId"), p, r.userId());
		r.st.geo(out, p);
		return obj("photo", out);
	}

	/** id (pan_id). */
	static Object panoramaInfo(Req r) {
		JsonObject o = r.st.find("panoramas", "pan_id", r.p("id", ""));
		if (o == null)
			throw new ApiError("NOT_FOUND", "This panorama does not exist");
		JsonObject out = StubServer.pick(o, "pan_id", "name", "description", "url", "thumbnail", "latitude", "longitude");
		out.addProperty("wantToSee", String.valueOf(r.st.wantCount("panorama", s(o, "pan_id"), o)));
		out.addProperty("wantToSeeAlreadyClick", r.st.save(r.userId(), "panorama", s(o, "pan_id")) != null);
		r.st.geo(out, o);
		return obj("panorama", out);
	}

	/** The photo as SinglePhoto. */
	private static JsonObject photo(Store st, JsonObject p) {
		JsonObject c = st.city(n(p, "city"));
		return obj("photoId", n(p, "photoId"), "modCategoriesCategoryId", n(p, "categoryId"), "photoTitle", s(p, "title"),
				"photoUrl", s(p, "url"), "photoUrlBig", s(p, "url"), "photoUrlSmall", small(p), "photoUrlPage", pageLink(p),
				"photoLon", dbl(p, "lon"), "photoLat", dbl(p, "lat"), "categoryName", categoryName(st, n(p, "categoryId"), "en"),
				"name", st.geoAddress(n(p, "city")), "cityName", s(c, "name"));
	}

	/** The photo named by the parameter; with mine=true it must belong to the session user (unpublished ones too). */
	private static JsonObject own(Req r, String key, boolean mine) {
		JsonObject p = r.st.photos.get(r.i(key, 0));
		if (mine) {
			int me = n(r.user(), "userId");
			if (p == null || n(p, "userId") != me)
				throw new ApiError("NOT_FOUND", "This photo is not yours or does not exist");
		} else if (p == null || bool(p, "pending"))
			throw new ApiError("NOT_FOUND", "This photo does not exist");
		return p;
	}

	private static List<JsonObject> newestFirst(Store st) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : st.photos.values())
			if (!bool(p, "pending"))
				l.add(p);
		l.sort(Comparator.comparingLong((JsonObject p) -> -p.get("added").getAsLong()));
		return l;
	}

	/** The small image's address; an uploaded JPEG is its own small image. */
	private static String small(JsonObject p) {
		return s(p, "url").replace(".png", "_small.png");
	}

	private static String pageLink(JsonObject p) {
		return "http://newapi.travelapp.example/photo/" + s(p, "photoId");
	}
}
