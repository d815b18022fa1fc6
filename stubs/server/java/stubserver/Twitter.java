/*
 * Stand-in part of StubServer: the Twitter REST 1.1 and OAuth 1.0a calls that twitter4j makes for the
 * app, from the seed stubserver/twitter.json. Sign-in is a plain stand-in: authorize approves at once
 * and each access token stands for a new viewer; signatures are not checked, only that a user call
 * carries an access token this server issued. List timelines hold the tweets of the list's members;
 * retweets and status updates are stored and change what later calls return.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Twitter {

	private static final String JSON = "application/json";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String owner;
	private final JSONObject lists;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	// by id, so the newest come last
	private final TreeMap<Long, JSONObject> tweets = new TreeMap<Long, JSONObject>();
	// request token -> {secret, callback, verifier}; access token -> screen name of its viewer
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();

	Twitter(JSONObject seed) throws JSONException {
		owner = seed.getString("owner");
		lists = seed.getJSONObject("lists");
		JSONArray array = seed.getJSONArray("users");
		for (int i = 0; i < array.length(); i++)
			users.put(array.getJSONObject(i).getString("screen_name"), array.getJSONObject(i));
		array = seed.getJSONArray("tweets");
		for (int i = 0; i < array.length(); i++)
			tweets.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
	}

	void handle(HttpExchange exchange, String path) throws Exception {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find(); )
			oauth.put(m.group(1), StubServer.decode(m.group(2)));
		Map<String, List<String>> params = StubServer.params(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST"))
			params.putAll(StubServer.params(StubServer.body(exchange)));
		// twitter4j sends oauth_callback and oauth_verifier as form parameters, the others in the header
		for (Map.Entry<String, List<String>> param : params.entrySet())
			if (param.getKey().startsWith("oauth_"))
				oauth.putIfAbsent(param.getKey(), param.getValue().get(0));

		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();
			requestTokens.put(token, new String[] {secret, oauth.getOrDefault("oauth_callback", "oob"), null});
			StubServer.reply(exchange, 200, "text/plain",
					"oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			return;
		}
		if (path.equals("/oauth/authorize")) {
			String token = StubServer.param(params, "oauth_token", "");
			String[] request = requestTokens.get(token);
			if (request == null) {
				StubServer.reply(exchange, 401, "text/plain", "unknown request token");
				return;
			}
			request[2] = UUID.randomUUID().toString();
			exchange.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + request[2]);
			StubServer.reply(exchange, 302, "text/plain", "");
			return;
		}
		if (path.equals("/oauth/access_token")) {
			String[] request = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
			if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				StubServer.reply(exchange, 401, "text/plain", "invalid request token or verifier");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			long id = 1000 + users.size();
			String screenName = "viewer" + id;
			users.put(screenName, new JSONObject().put("id", id).put("name", "Viewer " + id).put("screen_name", screenName));
			String token = id + "-" + UUID.randomUUID();
			accessTokens.put(token, screenName);
			StubServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
					+ UUID.randomUUID() + "&user_id=" + id + "&screen_name=" + screenName);
			return;
		}

		String viewer = accessTokens.get(oauth.getOrDefault("oauth_token", ""));
		if (viewer == null) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		Matcher retweet = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json").matcher(path);
		if (path.equals("/1.1/account/verify_credentials.json"))
			StubServer.reply(exchange, 200, JSON, user(viewer).toString());
		else if (path.equals("/1.1/lists/statuses.json")) {
			// Only the slug plus owner_screen_name form of the list is served here; Twitter also
			// accepts list_id or owner_id, and those requests get the 404 below in this stub.
			JSONArray list = lists.optJSONArray(StubServer.param(params, "slug", ""));
			if (!owner.equalsIgnoreCase(StubServer.param(params, "owner_screen_name", "")) || list == null) {
				error(exchange, 404, 34, "Sorry, that page does not exist.");
				return;
			}
			int count = Integer.parseInt(StubServer.param(params, "count", "20"));
			long sinceId = Long.parseLong(StubServer.param(params, "since_id", "0"));
			long maxId = Long.parseLong(StubServer.param(params, "max_id", String.valueOf(Long.MAX_VALUE)));
			List<String> members = new ArrayList<String>();
			for (int i = 0; i < list.length(); i++)
				members.add(list.getString(i));
			JSONArray timeline = new JSONArray();
			for (JSONObject tweet : tweets.descendingMap().values())
				if (timeline.length() < count && tweet.getLong("id") > sinceId && tweet.getLong("id") <= maxId
						&& members.contains(tweet.getString("user")))
					timeline.put(status(tweet, viewer));
			StubServer.reply(exchange, 200, JSON, timeline.toString());
		} else if (retweet.matches() && tweets.containsKey(Long.parseLong(retweet.group(1)))) {
			JSONObject original = tweets.get(Long.parseLong(retweet.group(1)));
			if (retweetOf(original, viewer) != null) {
				error(exchange, 403, 327, "You have already retweeted this Tweet.");
				return;
			}
			original.put("retweet_count", original.optLong("retweet_count") + 1);
			JSONObject tweet = post(viewer, "RT @" + original.getString("user") + ": " + original.getString("text"));
			tweet.put("retweet_of", original.getLong("id"));
			StubServer.reply(exchange, 200, JSON, status(tweet, viewer).toString());
		} else if (path.equals("/1.1/statuses/update.json") && !StubServer.param(params, "status", "").isEmpty()) {
			JSONObject tweet = post(viewer, StubServer.param(params, "status", ""));
			// The reply link is kept whatever the text says, whereas Twitter ignores
			// in_reply_to_status_id unless the text mentions the author of the tweet replied to.
			JSONObject repliedTo = tweets.get(Long.parseLong(StubServer.param(params, "in_reply_to_status_id", "0")));
			if (repliedTo != null)
				tweet.put("in_reply_to_status_id", repliedTo.getLong("id")).put("in_reply_to_screen_name", repliedTo.getString("user"));
			StubServer.reply(exchange, 200, JSON, status(tweet, viewer).toString());
		} else
			error(exchange, 404, 34, "Sorry, that page does not exist.");
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws Exception {
		JSONObject error = new JSONObject().put("code", code).put("message", message);
		StubServer.reply(exchange, status, JSON, new JSONObject().put("errors", new JSONArray().put(error)).toString());
	}

	private JSONObject post(String screenName, String text) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject tweet = new JSONObject().put("id", tweets.lastKey() + 1).put("user", screenName).put("text", text)
				.put("created_at", format.format(new Date())).put("retweet_count", 0);
		tweets.put(tweet.getLong("id"), tweet);
		return tweet;
	}

	/** The viewer's retweet of this tweet, or null. */
	private JSONObject retweetOf(JSONObject tweet, String viewer) throws JSONException {
		for (JSONObject other : tweets.values())
			if (other.optLong("retweet_of") == tweet.getLong("id") && other.getString("user").equals(viewer))
				return other;
		return null;
	}

	private JSONObject user(String screenName) throws JSONException {
		JSONObject user = new JSONObject(users.get(screenName).toString());
		String image = StubServer.BASE + "/img/" + screenName + "_normal.png";
		return user.put("id_str", String.valueOf(user.getLong("id"))).put("profile_image_url", image)
				.put("profile_image_url_https", image);
	}

	/** A stored tweet as the Status JSON of REST 1.1, seen by the viewer. */
	private JSONObject status(JSONObject tweet, String viewer) throws JSONException {
		long id = tweet.getLong("id");
		JSONObject status = new JSONObject().put("id", id).put("id_str", String.valueOf(id))
				.put("text", tweet.getString("text")).put("created_at", tweet.getString("created_at"))
				.put("retweet_count", tweet.optLong("retweet_count")).put("user", user(tweet.getString("user")))
				.put("in_reply_to_status_id", tweet.opt("in_reply_to_status_id"))
				.put("in_reply_to_screen_name", tweet.opt("in_reply_to_screen_name"));
		JSONObject mine = retweetOf(tweet, viewer);
		// Twitter always sends retweeted, as false when the viewer has not retweeted; this stub
		// leaves the field out in that case.
		if (mine != null)
			status.put("retweeted", true).put("current_user_retweet", new JSONObject().put("id", mine.getLong("id")));
		if (tweet.has("retweet_of"))
			status.put("retweeted_status", status(tweets.get(tweet.getLong("retweet_of")), viewer));
		JSONArray media = new JSONArray();
		if (tweet.optBoolean("photo")) {
			String url = StubServer.BASE + "/img/tweet-" + id + ".png";
			media.put(new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("type", "photo")
					.put("indices", new JSONArray().put(0).put(0)).put("url", url).put("expanded_url", url)
					.put("display_url", url).put("media_url", url).put("media_url_https", url).put("sizes", new JSONObject()));
		}
		// Hashtags, urls and user_mentions are always empty and the media indices are fixed at 0
		// and 0, whereas Twitter fills the entities from the tweet's text.
		return status.put("entities", new JSONObject().put("hashtags", new JSONArray()).put("urls", new JSONArray())
				.put("user_mentions", new JSONArray()).put("media", media));
	}
}
