// Part of the replacement server: cities (City/*), the GeoNames city search (/searchJSON) and the
// pictures (static maps and every image URL the data names: one small solid-colour PNG each).
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.bool;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.km;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.s;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonObject;

final class GeoApi {

	private GeoApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("City/getByPosition", GeoApi::byPosition);
		routes.put("City/getNearbyCities", GeoApi::nearby);
		routes.put("City/getCountryInfo", r -> obj("country", obj("flagUrl", r.st.flag(s(ListsApi.city(r), "countryCode")))));
	}

	/** latitude, longitude: the nearest known city. */
	static Object byPosition(Req r) {
		if (r.p("latitude", null) == null || r.p("longitude", null) == null)
			throw new ApiError("NO_POSITION", "The position is unknown");
		JsonObject c = r.st.nearestCity(r.d("latitude", 0), r.d("longitude", 0), true);
		return obj("position", obj("geonameId", n(c, "geonameId"), "countryCode", s(c, "countryCode"), "name", s(c, "name"),
				"continentCode", s(r.st.country(s(c, "countryCode")), "continent"), "countryName", r.st.countryName(c, "en")));
	}

	/** latitude, longitude: the cities that have a city board, nearest first. */
	static Object nearby(Req r) {
		final double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		List<JsonObject> cities = new ArrayList<JsonObject>();
		for (JsonObject c : r.st.cities.values())
			if (bool(c, "content"))
				cities.add(c);
		cities.sort(Comparator.comparingDouble(c -> km(lat, lng, dbl(c, "lat"), dbl(c, "lng"))));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : cities.subList(0, Math.min(StubServer.PAGE, cities.size())))
			rows.add(obj("name", s(c, "name"), "countryName", r.st.countryName(c, "en"), "geonameid", s(c, "geonameId"),
					"cityFlag", r.st.flag(s(c, "countryCode"))));
		return obj("list", arr(rows));
	}

	/**
	 * GeoNames search: name_startsWith matched case- and accent-blind against the English and
	 * Polish names of every city in the data file, largest first, at most maxRows (default 100).
	 */
	static JsonObject search(Req r) {
		String prefix = fold(r.p("name_startsWith", ""));
		int max = r.i("maxRows", 100);
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (!prefix.isEmpty())
			for (JsonObject c : r.st.cities.values())
				if (fold(s(c, "name")).startsWith(prefix) || fold(s(c, "namePl")).startsWith(prefix))
					found.add(c);
		found.sort(Comparator.comparingLong((JsonObject c) -> -c.get("population").getAsLong()));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : found.subList(0, Math.max(0, Math.min(max, found.size()))))
			rows.add(obj("name", s(c, "name"), "countryName", r.st.countryName(c, "en"), "geonameId", n(c, "geonameId"),
					"countryCode", s(c, "countryCode"), "lat", s(c, "lat"), "lng", s(c, "lng")));
		return obj("geonames", arr(rows));
	}

	private static String fold(String s) {
		String t = s.trim().toLowerCase(Locale.ROOT).replace("ł", "l").replace("ø", "o").replace("ß", "ss");
		return Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** A 16x16 PNG of one colour chosen from the path, so different pictures look different. */
	static byte[] png(String path) throws IOException {
		int h = path.hashCode();
		int rgb = path.startsWith("/maps/") ? 0xB5D29A : (100 + (h & 0x7F)) << 16 | (100 + (h >> 8 & 0x7F)) << 8 | (100 + (h >> 16 & 0x7F));
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16 * 16; i++)
			image.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
