// Part of the replacement server: getting there (Recommendation/howToGet, flight ticket links),
// the QTravel trip offers (Recommendation/getQTravel, Detail/getQTravel) and their reservation
// form (detail/sendReservation). Journey times and prices are computed from the distance.
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.dbl;
import static com.calvaren.stubserver.StubServer.img;
import static com.calvaren.stubserver.StubServer.km;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.objects;
import static com.calvaren.stubserver.StubServer.s;
import static com.calvaren.stubserver.StubServer.wrap;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class TravelApi {

	private TravelApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("Recommendation/howToGet", TravelApi::howToGet);
		routes.put("Recommendation/getFlightTickets", TravelApi::flightTickets);
		routes.put("Recommendation/getQTravel", TravelApi::offers);
		routes.put("Detail/getQTravel", TravelApi::offer);
		routes.put("detail/sendReservation", TravelApi::reservation);
	}

	// ------------------------------------------------------------------ journeys

	/** Which means of transport reach a city and how long and how much each takes. */
	static final class Plan {
		final double km;
		final boolean car, train, bus, flight;
		final double carHours, trainHours, busHours, flightHours;
		final double carEur, trainEur, busEur, flightEur;

		Plan(double km) {
			this.km = km;
			car = km > 0 && km <= 2200;
			train = km > 0 && km <= 1700;
			bus = km > 0 && km <= 2000;
			flight = km >= 250;
			double road = km * 1.25, rail = km * 1.3;
			carHours = road / 85 + (road > 700 ? 1 : 0);
			carEur = road * 0.11;
			trainHours = rail / 110 + 0.5;
			trainEur = 15 + rail * 0.1;
			busHours = rail / 70 + 0.5;
			busEur = 10 + rail * 0.05;
			flightHours = 2.5 + km / 750;
			flightEur = 45 + km * 0.11;
		}

		double fastestHours() {
			return least(carHours, trainHours, busHours, flightHours);
		}

		double cheapestEur() {
			return least(carEur, trainEur, busEur, flightEur);
		}

		/** The least value of the means of transport that reach the city, or 0 when none does. */
		private double least(double byCar, double byTrain, double byBus, double byFlight) {
			double v = Double.MAX_VALUE;
			if (car)
				v = Math.min(v, byCar);
			if (train)
				v = Math.min(v, byTrain);
			if (bus)
				v = Math.min(v, byBus);
			if (flight)
				v = Math.min(v, byFlight);
			return v == Double.MAX_VALUE ? 0 : v;
		}
	}

	static Plan plan(JsonObject from, JsonObject to) {
		return new Plan(km(dbl(from, "lat"), dbl(from, "lng"), dbl(to, "lat"), dbl(to, "lng")));
	}

	/** The currency of the city's country, for its currency exchange link. */
	static String currency(JsonObject city) {
		String cc = s(city, "countryCode");
		return cc.equals("PL") ? "PLN" : cc.equals("GB") ? "GBP" : cc.equals("CH") ? "CHF" : cc.equals("CZ") ? "CZK" : "EUR";
	}

	static String money(double eur) {
		return Math.round(eur) + " EUR";
	}

	static String duration(double hours, String lang) {
		long min = Math.round(hours * 60);
		String h = "pl".equals(lang) ? " godz. " : " h ";
		return min < 60 ? min + " min" : (min / 60) + h + (min % 60) + " min";
	}

	/**
	 * cityFrom, cityTo, language: one route for each means of transport that reaches the city, each
	 * straight from city to city in one segment, fastest first.
	 */
	static Object howToGet(Req r) {
		Store st = r.st;
		String lang = r.lang();
		JsonObject from = st.city(r.p("cityFrom", ""));
		JsonObject to = st.city(r.p("cityTo", ""));
		if (from == null)
			throw new ApiError("NO_SUCH_CITY", "Unknown starting city");
		if (to == null)
			throw new ApiError("NO_SUCH_CITY", "Unknown destination");
		Plan p = plan(from, to);
		String way = st.cityName(from, lang) + " → " + st.cityName(to, lang);
		String a = s(from, "iata"), b = s(to, "iata");
		List<Map.Entry<Double, JsonObject>> routes = new ArrayList<Map.Entry<Double, JsonObject>>();
		if (p.flight)
			routes.add(Map.entry(p.flightHours, route(lang, "flight", pl(lang, "Plane", "Samolot"), way, p.flightHours, p.flightEur,
					pl(lang, "daily", "codziennie"), flightLink(st, "buyTicketsUrlEN", a, b), flightLink(st, "buyTicketsUrlPL", a, b),
					flightLink(st, "butTicketsUrlPLManta", a, b))));
		if (p.train)
			routes.add(Map.entry(p.trainHours, route(lang, "train", pl(lang, "Train", "Pociąg"), way, p.trainHours, p.trainEur,
					pl(lang, "4 times a day", "4 razy dziennie"), ticket("rail", "en", from, to), ticket("rail", "pl", from, to),
					ticket("rail", "pl", from, to) + "&partner=manta")));
		if (p.bus)
			routes.add(Map.entry(p.busHours, route(lang, "bus", pl(lang, "Bus", "Autobus"), way, p.busHours, p.busEur,
					pl(lang, "daily", "codziennie"), ticket("bus", "en", from, to), ticket("bus", "pl", from, to),
					ticket("bus", "pl", from, to) + "&partner=manta")));
		if (p.car)
			routes.add(Map.entry(p.carHours, route(lang, "car", pl(lang, "Car", "Samochód"), way + " (" + Math.round(p.km * 1.25) + " km)",
					p.carHours, p.carEur, "", "", "", "")));
		routes.sort(Map.Entry.comparingByKey());
		JsonArray out = new JsonArray();
		for (Map.Entry<Double, JsonObject> e : routes)
			out.add(e.getValue());
		return obj("routes", out);
	}

	/** A route of one segment; a carrier (every means but the car) shows one brand icon. */
	private static JsonObject route(String lang, String transport, String name, String way, double hours, double eur,
			String frequency, String ticketEN, String ticketPL, String ticketPLManta) {
		JsonArray brand = new JsonArray();
		if (!transport.equals("car"))
			brand.add(obj("icon", img("brand_" + transport)));
		JsonObject segment = obj("name", way, "duration", duration(hours, lang), "price", money(eur), "frequency", frequency,
				"transport", transport, "brand", brand, "ticketEN", ticketEN, "ticketPL", ticketPL, "ticketPLManta", ticketPLManta);
		return obj("name", name, "price", pl(lang, "from ", "od ") + money(eur), "time", duration(hours, lang),
				"transport", arr(List.of(obj("name", transport))), "segments", arr(List.of(segment)));
	}

	private static String ticket(String kind, String lang, JsonObject from, JsonObject to) {
		return "http://www." + kind + "-tickets.example/" + lang + "/?from=" + ListsApi.slug(s(from, "name")) + "&to="
				+ ListsApi.slug(s(to, "name"));
	}

	private static String flightLink(Store st, String key, String from, String to) {
		return s(st.data.getAsJsonObject("flight"), key).replace("{from}", from).replace("{to}", to);
	}

	private static String pl(String lang, String en, String pl) {
		return "pl".equals(lang) ? pl : en;
	}

	/** cityId, latitude, longitude: ticket links from the airport nearest to the traveller to the city's. */
	static Object flightTickets(Req r) {
		JsonObject to = ListsApi.city(r);
		double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
		String from = lat == 0 && lng == 0 ? "" : s(r.st.nearestCity(lat, lng, false), "iata");
		String a = from.equals(s(to, "iata")) ? "" : from;
		return obj("flight", obj("buyTicketsUrlEN", flightLink(r.st, "buyTicketsUrlEN", a, s(to, "iata")),
				"buyTicketsUrlPL", flightLink(r.st, "buyTicketsUrlPL", a, s(to, "iata")),
				"butTicketsUrlPLManta", flightLink(r.st, "butTicketsUrlPLManta", a, s(to, "iata"))));
	}

	// ------------------------------------------------------------------ QTravel offers

	/**
	 * cityId (optional), type last (leaving within 14 days) | zwiedzanie (sightseeing tours), page
	 * from 1: ten offers a page, soonest first.
	 */
	static Object offers(Req r) {
		String type = r.p("type", "");
		int cityId = r.i("cityId", 0);
		int page = Math.max(1, r.i("page", 1));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : r.st.list("offers"))
			if ((cityId == 0 || n(o, "city") == cityId) && (!type.equals("last") || n(o, "inDays") <= 14)
					&& (!type.equals("zwiedzanie") || s(o, "kind").equals("zwiedzanie")))
				found.add(o);
		found.sort(Comparator.comparingInt(o -> n(o, "inDays")));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * StubServer.PAGE; i < found.size() && i < page * StubServer.PAGE; i++)
			rows.add(offer(r.st, found.get(i)));
		JsonObject response = obj("p", obj("p_pages", (found.size() + StubServer.PAGE - 1) / StubServer.PAGE, "p_offers", found.size(),
				"p_page", page), "offers", obj("o", rows));
		return obj("qtravel", obj("response", response));
	}

	private static JsonObject offer(Store st, JsonObject o) {
		JsonObject c = st.city(n(o, "city"));
		String code = s(o, "code");
		JsonObject details = obj("o_code", code, "o_name", s(o, "name"), "o_desc", s(o, "desc"), "o_tourop", s(o, "tourop"),
				"o_tourop_big_logo", s(o, "touropLogo"), "o_tourop_small_logo", s(o, "touropLogoSmall"), "o_hname", s(o, "hotel"),
				"o_hcat", n(o, "hcat"), "o_city", s(c, "namePl"), "o_country", st.countryName(c, "pl"), "o_currency", s(o, "currency"),
				"o_bprice", s(o, "price"), "o_bprice_currency", s(o, "currency"), "o_actual", "1",
				"o_link", "http://www.qtravel.example/oferta/" + code, "o_link_reserv", "http://www.qtravel.example/rezerwacja/" + code,
				"o_trans", obj("o_tran", arr(List.of(obj("trans", s(o, "trans"))))),
				"o_maintes", obj("o_mainte", arr(List.of(obj("mainte", s(o, "mainte"))))),
				"o_maintedescs", obj("o_maintedesc", arr(List.of(obj("maintedesc", s(o, "mainte"))))),
				"o_departs", obj("o_depart", arr(List.of(obj("depart", s(o, "trans").equals("własny") ? "dojazd własny" : "Warszawa")))));
		JsonObject best = obj("o_b_datefr", day(n(o, "inDays")), "o_b_dateto", day(n(o, "inDays") + n(o, "period")),
				"o_b_period", s(o, "period"), "o_b_price", s(o, "price"), "o_b_currency", s(o, "currency"),
				"o_b_person", s(o, "persons"), "o_b_trans", s(o, "trans"), "o_b_mainte", s(o, "mainte"),
				"o_b_link", "http://www.qtravel.example/oferta/" + code);
		return obj("o_details", details, "o_photos", obj("o_photo_link", wrap(o.getAsJsonArray("photos"), "link")), "o_best", best);
	}

	/** code: the offer's description and all its departures. */
	static Object offer(Req r) {
		JsonObject o = r.st.find("offers", "code", r.p("code", ""));
		if (o == null)
			throw new ApiError("NOT_FOUND", "This offer is no longer available");
		JsonArray trips = new JsonArray();
		for (JsonElement t : o.getAsJsonArray("trips")) {
			JsonArray row = t.getAsJsonArray();
			trips.add(obj("t_departure", s(o, "trans").equals("własny") ? "dojazd własny" : "Warszawa", "t_currency", s(o, "currency"),
					"t_bprice", row.get(2).getAsString(), "t_datefrom", day(row.get(0).getAsInt()), "t_period", row.get(1).getAsString(),
					"t_transport", s(o, "trans"), "t_maintenance", s(o, "mainte")));
		}
		return obj("qtravel", obj("response", obj("offer", obj("o_desc", s(o, "desc")), "trips", obj("trip", trips))));
	}

	private static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/** JSON body (SearchUserSendData): keeps the reservation and returns its number. */
	static Object reservation(Req r) {
		JsonObject form;
		try {
			form = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new ApiError("BAD_FORM", "The reservation form is not readable");
		}
		JsonArray participants = form.has("participants") && form.get("participants").isJsonArray()
				? form.getAsJsonArray("participants") : new JsonArray();
		if (s(form, "userName").trim().isEmpty() || s(form, "userEmail").trim().isEmpty() || objects(participants).isEmpty())
			throw new ApiError("BAD_FORM", "Please give your name, your e-mail address and at least one participant");
		String number = String.format("QT-%06d", r.st.reservations.size() + 1);
		r.st.reservations.add(form);
		return number;
	}
}
