package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.dbl;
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

/**
 * Part of the replacement server: getting there (Recommendation/howToGet, flight ticket links),
 * the QTravel trip offers (Recommendation/getQTravel, Detail/getQTravel) and their reservation
 * form (detail/sendReservation). Journey times and prices are computed from the distance.
 */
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

	/** Prices are shown in the currency of the traveller's starting country. */
	static String currency(JsonObject city) {
		String cc = s(city, "countryCode");
		return cc.equals("PL") ? "PLN" : cc.equals("GB") ? "GBP" : cc.equals("CH") ? "CHF" : cc.equals("CZ") ? "CZK" : "EUR";
	}

	static String money(double eur, String currency) {
		double rate = currency.equals("PLN") ? 4.2 : currency.equals("GBP") ? 0.85 : currency.equals("CHF") ? 0.95
				: currency.equals("CZK") ? 25 : 1;
		return Math.round(eur * rate) + " " + currency;
	}

	static String duration(double hours, String lang) {
		long min = Math.round(hours * 60);
		String h = "pl".equals(lang) ? " godz. " : " h ";
		return min < 60 ? min + " min" : (min / 60) + h + (min % 60) + " min";
	}

	/** cityFrom, cityTo, language: the ways to get there, fastest first. */
	static Object howToGet(Req r) {
		Store st = r.st;
		String lang = r.lang();
		JsonObject from = st.city(r.p("cityFrom", ""));
		JsonObject to = st.city(r.p("cityTo", ""));
		if (from == null)
			throw new ApiError("NO_SUCH_CITY", "Unknown starting city");
		if (to == null)
			throw new ApiError("NO_SUCH_CITY", "Unknown destination");
		List<JsonObject> routes = new ArrayList<JsonObject>();
		final List<Double> hours = new ArrayList<Double>();
		if (from != to) {
			Plan p = plan(from, to);
			String cur = currency(from);
			JsonObject hubFrom = hub(st, from), hubTo = hub(st, to);
			String fromName = st.cityName(from, lang), toName = st.cityName(to, lang);
			if (p.flight) {
				String a = s(hubFrom, "iata"), b = s(hubTo, "iata");
				String links = flightLink(st, "buyTicketsUrlEN", a, b);
				double transfer = 0.7, fly = p.flightHours - 2 * transfer - 0.5;
				List<JsonObject> segs = new ArrayList<JsonObject>();
				segs.add(segment(fromName + " → " + a, transfer, 6, cur, lang, "bus", pl(lang, "every 20 min", "co 20 min"), brands(hubFrom, "bus", 1), "", "", ""));
				segs.add(segment(a + " → " + b, fly, p.flightEur - 12, cur, lang, "flight", pl(lang, "daily", "codziennie"),
						brands(hubFrom, "flight", 1, hubTo, "flight", 1), links, flightLink(st, "buyTicketsUrlPL", a, b),
						flightLink(st, "butTicketsUrlPLManta", a, b)));
				segs.add(segment(b + " → " + toName, transfer, 6, cur, lang, "train", pl(lang, "every 15 min", "co 15 min"), brands(hubTo, "train", 1), "", "", ""));
				routes.add(route(pl(lang, "Plane", "Samolot"), p.flightHours, p.flightEur, cur, lang, segs));
				hours.add(p.flightHours);
			}
			if (p.train) {
				List<JsonObject> segs = new ArrayList<JsonObject>();
				JsonObject via = p.km > 900 ? via(st, from, to) : null;
				if (via != null) {
					double share = km(dbl(from, "lat"), dbl(from, "lng"), dbl(via, "lat"), dbl(via, "lng"))
							/ (km(dbl(from, "lat"), dbl(from, "lng"), dbl(via, "lat"), dbl(via, "lng"))
									+ km(dbl(via, "lat"), dbl(via, "lng"), dbl(to, "lat"), dbl(to, "lng")));
					String viaName = st.cityName(via, lang);
					segs.add(segment(fromName + " → " + viaName, p.trainHours * share, p.trainEur * share, cur, lang, "train",
							pl(lang, "3 times a day", "3 razy dziennie"), brands(hubFrom, "train", 1), ticket("rail", "en", from, via),
							ticket("rail", "pl", from, via), ticket("rail", "pl", from, via) + "&partner=manta"));
					segs.add(segment(viaName + " → " + toName, p.trainHours * (1 - share), p.trainEur * (1 - share), cur, lang, "train",
							pl(lang, "every 2 hours", "co 2 godziny"), brands(hubTo, "train", 1), ticket("rail", "en", via, to),
							ticket("rail", "pl", via, to), ticket("rail", "pl", via, to) + "&partner=manta"));
				} else {
					segs.add(segment(fromName + " → " + toName, p.trainHours, p.trainEur, cur, lang, "train",
							pl(lang, "4 times a day", "4 razy dziennie"), brands(hubFrom, "train", 1), ticket("rail", "en", from, to),
							ticket("rail", "pl", from, to), ticket("rail", "pl", from, to) + "&partner=manta"));
				}
				routes.add(route(pl(lang, "Train", "Pociąg"), p.trainHours, p.trainEur, cur, lang, segs));
				hours.add(p.trainHours);
			}
			if (p.bus) {
				List<JsonObject> segs = new ArrayList<JsonObject>();
				segs.add(segment(fromName + " → " + toName, p.busHours, p.busEur, cur, lang, "bus", pl(lang, "daily", "codziennie"),
						brands(hubFrom, "bus", 2), ticket("bus", "en", from, to), ticket("bus", "pl", from, to),
						ticket("bus", "pl", from, to) + "&partner=manta"));
				routes.add(route(pl(lang, "Bus", "Autobus"), p.busHours, p.busEur, cur, lang, segs));
				hours.add(p.busHours);
			}
			if (p.car) {
				List<JsonObject> segs = new ArrayList<JsonObject>();
				segs.add(segment(fromName + " → " + toName + " (" + Math.round(p.km * 1.25) + " km)", p.carHours, p.carEur, cur, lang,
						"car", "", new JsonArray(), "", "", ""));
				routes.add(route(pl(lang, "Car", "Samochód"), p.carHours, p.carEur, cur, lang, segs));
				hours.add(p.carHours);
			}
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < routes.size(); i++)
			order.add(i);
		order.sort(Comparator.comparingDouble(hours::get));
		JsonArray out = new JsonArray();
		for (int i : order)
			out.add(routes.get(i));
		return obj("routes", out);
	}

	private static JsonObject route(String name, double hours, double eur, String cur, String lang, List<JsonObject> segments) {
		JsonArray transport = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (JsonObject sg : segments)
			if (!seen.contains(s(sg, "transport"))) {
				seen.add(s(sg, "transport"));
				transport.add(obj("name", s(sg, "transport")));
			}
		return obj("name", name, "price", pl(lang, "from ", "od ") + money(eur, cur), "time", duration(hours, lang),
				"transport", transport, "segments", arr(segments));
	}

	private static JsonObject segment(String name, double hours, double eur, String cur, String lang, String transport,
			String frequency, JsonArray brand, String ticketEN, String ticketPL, String ticketPLManta) {
		return obj("name", name, "duration", duration(hours, lang), "price", money(eur, cur), "transfer", "",
				"frequency", frequency, "transport", transport, "brand", brand, "ticketEN", ticketEN, "ticketPL", ticketPL,
				"ticketPLManta", ticketPLManta);
	}

	/** Brand icons: the first n carriers of a mode in one or two cities. */
	private static JsonArray brands(Object... cityModeCount) {
		JsonArray icons = new JsonArray();
		for (int i = 0; i < cityModeCount.length; i += 3) {
			JsonObject carriers = ((JsonObject) cityModeCount[i]).getAsJsonObject("carriers");
			JsonArray list = carriers == null ? null : carriers.getAsJsonArray((String) cityModeCount[i + 1]);
			for (int k = 0; list != null && k < list.size() && k < (Integer) cityModeCount[i + 2]; k++)
				if (!icons.contains(list.get(k)))
					icons.add(list.get(k));
		}
		return wrap(icons, "icon");
	}

	/** The city itself when it has an airport and carriers in the data, else the nearest one that has. */
	private static JsonObject hub(Store st, JsonObject city) {
		return city.has("iata") ? city : st.nearestCity(dbl(city, "lat"), dbl(city, "lng"), false);
	}

	/** The city nearest to the middle of a long train journey, where the traveller changes. */
	private static JsonObject via(Store st, JsonObject from, JsonObject to) {
		double lat = (dbl(from, "lat") + dbl(to, "lat")) / 2, lng = (dbl(from, "lng") + dbl(to, "lng")) / 2;
		JsonObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (JsonObject c : st.cities.values()) {
			double d = km(lat, lng, dbl(c, "lat"), dbl(c, "lng"));
			if (c != from && c != to && d < bestKm) {
				bestKm = d;
				best = c;
			}
		}
		return best;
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
		JsonObject to = hub(r.st, ListsApi.city(r));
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
