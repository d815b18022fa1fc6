/*
 * Stand-in part of StubServer: the update config, the signed news feed (programNews.xml), the
 * profile lists and the chat rooms and officials, from the seed stubserver/feeds.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Feeds {

	// the key DataAccess.getHashValue signs the query with
	private static final String HASH_KEY = "HMAC_SECRET_PLACEHOLDER";
	private static final String XML = "text/xml";
	private static final String JSON = "application/json";
	private static final String[] THUMBNAIL_LENGTHS = {"72", "300", "450", "1023"};

	private final JSONObject config;
	private final List<JSONObject> news = new ArrayList<JSONObject>();
	private final JSONObject profiles;
	private final JSONArray rooms;
	private final JSONArray officials;

	Feeds(JSONObject seed) throws JSONException {
		config = seed.getJSONObject("config");
		profiles = seed.getJSONObject("profiles");
		rooms = seed.getJSONArray("chat_rooms");
		officials = seed.getJSONArray("officials");
		JSONArray entries = seed.getJSONArray("news");
		for (int i = 0; i < entries.length(); i++)
			news.add(entries.getJSONObject(i));
		// newest first, so that pages follow each other
		news.sort((a, b) -> b.optString("published").compareTo(a.optString("published")));
	}

	void handle(HttpExchange exchange, String path) throws Exception {
		if (path.equals("/config.json"))
			StubServer.reply(exchange, 200, JSON, config.toString());
		else if (path.equals("/feeds/programNews.xml"))
			news(exchange, exchange.getRequestURI().getRawQuery());
		else if (path.startsWith("/profiles/") && path.endsWith(".xml") && profiles.has(key(path)))
			StubServer.reply(exchange, 200, XML, feed(-1, profiles.getJSONArray(key(path)), 0, Integer.MAX_VALUE));
		else if (path.equals("/chat/rooms.json")) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject room = new JSONObject(rooms.getJSONObject(i).toString());
				room.put("image", StubServer.BASE + "/img/" + room.getString("streamId") + ".png");
				array.put(room);
			}
			StubServer.reply(exchange, 200, JSON, new JSONObject().put("chat_rooms", array).toString());
		} else if (path.equals("/chat/officials.json")) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < officials.length(); i++)
				array.put(new JSONObject().put("gids", officials.getString(i)));
			StubServer.reply(exchange, 200, JSON, new JSONObject().put("official_gids", array).toString());
		} else
			StubServer.reply(exchange, 404, "text/plain", "not found");
	}

	private static String key(String path) {
		return path.substring("/profiles/".length(), path.length() - ".xml".length());
	}

	private void news(HttpExchange exchange, String query) throws Exception {
		int at = query == null ? -1 : query.lastIndexOf("&hash=");
		String signed = at < 0 ? "" : query.substring(0, at);
		String hash = at < 0 ? null : StubServer.decode(query.substring(at + "&hash=".length()));
		// the app signs the query as it wrote it; a tag may arrive percent-encoded by the HTTP stack
		if (hash == null || !hash.equals(signature(signed)) && !hash.equals(signature(StubServer.decode(signed)))) {
			StubServer.reply(exchange, 403, XML, "<error>invalid hash</error>");
			return;
		}
		Map<String, List<String>> params = StubServer.params(signed);
		// the home feed's contestants section may carry a media sub-path; the entry types filter that
		String section = StubServer.param(params, "sections", "all").replaceFirst("/(news|videos|photos)$", "");
		List<String> types = params.getOrDefault("entryTypes", new ArrayList<String>());
		List<String> tags = new ArrayList<String>(params.getOrDefault("editorialTags", new ArrayList<String>()));
		tags.addAll(params.getOrDefault("editorialTag", new ArrayList<String>()));
		boolean polls = Boolean.parseBoolean(StubServer.param(params, "includePolls", "false"));
		boolean pollsOnly = Boolean.parseBoolean(StubServer.param(params, "pollsOnly", "false"));
		int pageSize = Integer.parseInt(StubServer.param(params, "pageSize", "20"));
		int page = Integer.parseInt(StubServer.param(params, "page", "1"));

		JSONArray hits = new JSONArray();
		for (JSONObject entry : news) {
			String type = entry.getString("entryType");
			boolean poll = type.equals("poll");
			// polls come with includePolls, or alone with pollsOnly; the other entries by their type
			if (pollsOnly ? !poll : poll ? !polls : !types.isEmpty() && !types.contains(type))
				continue;
			if (!section.equals("all") && !inSection(entry.optJSONArray("sections"), section))
				continue;
			if (!tags.isEmpty() && !tagged(entry.optJSONArray("editorialTags"), tags))
				continue;
			hits.put(entry);
		}
		int from = Math.max(0, (page - 1) * pageSize);
		StubServer.reply(exchange, 200, XML, feed(hits.length(), hits, from, from + pageSize));
	}

	/** A section matches itself and its sub-sections: contestants matches contestants/elissa. */
	private static boolean inSection(JSONArray sections, String section) throws JSONException {
		for (int i = 0; sections != null && i < sections.length(); i++)
			if (sections.getString(i).equals(section) || sections.getString(i).startsWith(section + "/"))
				return true;
		return false;
	}

	private static boolean tagged(JSONArray tags, List<String> wanted) throws JSONException {
		for (int i = 0; tags != null && i < tags.length(); i++)
			if (wanted.contains(tags.getString(i)))
				return true;
		return false;
	}

	private static String signature(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(HASH_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/** The feed XML of the entries in [from, to), with totalSize when total is not negative. */
	private static String feed(int total, JSONArray entries, int from, int to) throws JSONException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
		if (total >= 0)
			xml.append("<totalSize>").append(total).append("</totalSize>\n");
		for (int i = from; i < Math.min(to, entries.length()); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String id = entry.getString("id");
			xml.append("<entry>\n");
			for (String tag : new String[] {"id", "title", "summary", "body", "biography", "published", "entryType"})
				if (entry.has(tag))
					element(xml, tag, entry.getString(tag));
			for (String tag : new String[] {"sections", "editorialTags"}) {
				JSONArray values = entry.optJSONArray(tag);
				for (int j = 0; values != null && j < values.length(); j++)
					element(xml, tag.equals("sections") ? "section" : tag, values.getString(j));
			}
			link(xml, "alternate", null, "text/html", "/feeds/" + id + ".html");
			for (String length : THUMBNAIL_LENGTHS)
				link(xml, "thumbnail", length, "image/png", "/img/" + id + "_" + length + ".png");
			for (int g = 1; g <= entry.optInt("gallery"); g++) {
				xml.append("<mediaGroup>\n");
				link(xml, "enclosure", "1023", "image/png", "/img/" + id + "-" + g + "_1023.png");
				link(xml, "enclosure", "300", "image/png", "/img/" + id + "-" + g + "_300.png");
				xml.append("</mediaGroup>\n");
			}
			if ("video".equals(entry.optString("entryType"))) {
				xml.append("<mediaGroup>\n");
				link(xml, "enclosure", "450", "video/mp4", "/media/" + id + ".mp4");
				link(xml, "enclosure", "300", "video/3gpp", "/media/" + id + ".3gp");
				xml.append("</mediaGroup>\n");
			}
			xml.append("</entry>\n");
		}
		return xml.append("</feed>\n").toString();
	}

	private static void element(StringBuilder xml, String tag, String text) {
		xml.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append(">\n");
	}

	private static void link(StringBuilder xml, String rel, String length, String type, String path) {
		xml.append("<link rel=\"").append(rel).append('"');
		if (length != null)
			xml.append(" length=\"").append(length).append('"');
		xml.append(" type=\"").append(type).append("\" href=\"").append(escape(StubServer.BASE + path)).append("\"/>\n");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
