/*
 * Stand-in for Weibo's user-info call (users/show.json), which can't be reached here: the travel
 * server stand-in serves it under /weibo/2/users/show.json. For the uid and access_token it is sent it
 * answers the user's fields that the app reads (name, avatar_large, gender, province, city), made
 * from that uid; without them it answers an error (HTTP 400). Weibo's service is not rebuilt: any
 * token is taken.
 */
package travelserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class WeiboUsers implements HttpHandler {

	static final String PATH = "/weibo/2/users/show.json";

	private static final String[] PROVINCES = { "11", "31", "33", "44", "51" };

	private final TravelServer server;

	WeiboUsers(TravelServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			TravelServer.parseQuery(exchange.getRequestURI().getRawQuery(), params);
			String uid = params.get("uid");
			String token = params.get("access_token");
			JsonObject answer = new JsonObject();
			int status = 200;
			// Weibo also takes screen_name instead of uid; this stub answers 400 without uid.
			if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
				status = 400;
				answer.addProperty("error", "uid and access_token are needed");
			} else {
				int hash = uid.hashCode() & 0x7fffffff;
				// Weibo gives id as a number and its string form as idstr; here id is a string.
				answer.addProperty("id", uid);
				answer.addProperty("name", "微博" + uid);
				answer.addProperty("avatar_large",
						server.getSite() + "/img/weibo_" + URLEncoder.encode(uid, "UTF-8") + ".png");
				answer.addProperty("gender", hash % 2 == 0 ? "m" : "f");
				answer.addProperty("province", PROVINCES[hash % PROVINCES.length]);
				answer.addProperty("city", String.valueOf(1 + hash % 9));
			}
			TravelServer.send(exchange, status, "application/json; charset=UTF-8",
					answer.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}
}
