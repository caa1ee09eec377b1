// Part of the replacement server: messages between users (Messages/*).
package com.calvaren.stubserver;

import static com.calvaren.stubserver.StubServer.ago;
import static com.calvaren.stubserver.StubServer.arr;
import static com.calvaren.stubserver.StubServer.bool;
import static com.calvaren.stubserver.StubServer.date;
import static com.calvaren.stubserver.StubServer.n;
import static com.calvaren.stubserver.StubServer.obj;
import static com.calvaren.stubserver.StubServer.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvaren.stubserver.StubServer.ApiError;
import com.calvaren.stubserver.StubServer.Handler;
import com.calvaren.stubserver.StubServer.Req;
import com.google.gson.JsonObject;

final class MessagesApi {

	private MessagesApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("Messages/getMessagesList", MessagesApi::list);
		routes.put("Messages/getMessagesFull", MessagesApi::full);
		routes.put("Messages/send", MessagesApi::send);
		routes.put("Messages/read", MessagesApi::read);
	}

	/** One row per partner: the last message either way, newest conversation first. */
	static Object list(Req r) {
		int me = n(r.user(), "userId");
		Map<Integer, JsonObject> last = new LinkedHashMap<Integer, JsonObject>();
		Map<Integer, Boolean> unread = new LinkedHashMap<Integer, Boolean>();
		for (JsonObject m : r.st.messages) {
			int partner = n(m, "from") == me ? n(m, "to") : n(m, "to") == me ? n(m, "from") : 0;
			if (partner == 0)
				continue;
			last.remove(partner);
			last.put(partner, m);
			if (n(m, "to") == me && !bool(m, "read"))
				unread.put(partner, true);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
			JsonObject p = r.st.users.get(e.getKey());
			JsonObject m = e.getValue();
			rows.add(0, obj("messageId", n(m, "messageId"), "partnerId", e.getKey(), "messageContent", s(m, "content"),
					"messageDataSend", date(m.get("sent").getAsLong(), "yyyy-MM-dd HH:mm"), "partnerName", name(p),
					"partnerCity", r.st.homeCity(p), "partnerEmail", s(p, "userEmail"), "howLongAgo", ago(m.get("sent").getAsLong()),
					"messageNew", unread.containsKey(e.getKey()), "partnerCountryFlag", r.st.flag(s(p, "userCountryIso")),
					"partnerAvatar", s(p, "userAvatar")));
		}
		return obj("messages", arr(rows));
	}

	/** partnerId: the whole conversation, oldest first. */
	static Object full(Req r) {
		int me = n(r.user(), "userId");
		int partner = partner(r, "partnerId");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : r.st.messages)
			if ((n(m, "from") == me && n(m, "to") == partner) || (n(m, "from") == partner && n(m, "to") == me))
				rows.add(talk(r.st, m));
		return obj("messages", arr(rows));
	}

	/** messageContent, modUsersUserIdReceiver: appends the message and returns it. */
	static Object send(Req r) {
		int me = n(r.user(), "userId");
		int to = partner(r, "modUsersUserIdReceiver");
		JsonObject m = obj("messageId", r.st.nextMessageId++, "from", me, "to", to, "content", r.p("messageContent", ""),
				"sent", System.currentTimeMillis(), "read", false);
		r.st.messages.add(m);
		return obj("message", talk(r.st, m));
	}

	/** partnerId: marks the partner's messages read; returns the user's remaining unread count. */
	static Object read(Req r) {
		int me = n(r.user(), "userId");
		int partner = partner(r, "partnerId");
		for (JsonObject m : r.st.messages)
			if (n(m, "from") == partner && n(m, "to") == me)
				m.addProperty("read", true);
		return String.valueOf(r.st.unread(me));
	}

	private static int partner(Req r, String key) {
		int id = r.i(key, 0);
		if (!r.st.users.containsKey(id))
			throw new ApiError("NO_SUCH_USER", "This user does not exist");
		return id;
	}

	private static JsonObject talk(Store st, JsonObject m) {
		JsonObject from = st.users.get(n(m, "from"));
		JsonObject to = st.users.get(n(m, "to"));
		long sent = m.get("sent").getAsLong();
		return obj("messageId", n(m, "messageId"), "senderId", n(m, "from"), "senderCity", st.homeCity(from),
				"senderCountryFlag", st.flag(s(from, "userCountryIso")), "senderAvatar", s(from, "userAvatar"),
				"senderName", name(from), "senderEmail", s(from, "userEmail"), "messageSenderDeleted", 0,
				"receiverId", n(m, "to"), "receiverCity", st.homeCity(to), "receiverName", name(to),
				"receiverEmail", s(to, "userEmail"), "messageReceiverDeleted", 0, "messageContent", s(m, "content"),
				"messageDateSend", date(sent, "yyyy-MM-dd HH:mm"), "messageTimeAgo", ago(sent));
	}

	private static String name(JsonObject u) {
		return s(u, "userName").isEmpty() ? s(u, "userNick") : s(u, "userName");
	}
}
