/*
 * Stand-in part of StubServer: the competition API under /api/v1 (users, scores, teams, join,
 * leaderboards, the day's question), from the seed stubserver/competition.json. Every body is
 * {"status": s, "data": ...} or {"status": s, "error": {"code": c, "message": m}}. Ranks are 0-based:
 * users by total within their team, teams by total, ties going to the earlier joined or listed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Competition {

	private static final int ERROR_NOT_REGISTERED = 1400;
	private static final int ERROR_ANSWERED = 1600;
	private static final String[] POINTS = {"sharing", "commenting", "chatting", "others"};
	private static final int OTHERS = 3;
	private static final String[] IMAGE_TYPES = {"original", "small", "thumbnail", "square"};

	private static class Member {
		String id, name, gigyaId, avatar, country, team;
		long[] points = new long[POINTS.length];

		long total() {
			long total = 0;
			for (long p : points)
				total += p;
			return total;
		}
	}

	private final Map<String, JSONObject> teams = new LinkedHashMap<String, JSONObject>();
	// in join order, which breaks ties in the ranks
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final JSONObject question;
	// the users who answered the question
	private final Set<String> answered = new HashSet<String>();

	Competition(JSONObject seed) throws JSONException {
		JSONArray array = seed.getJSONArray("teams");
		for (int i = 0; i < array.length(); i++)
			teams.put(array.getJSONObject(i).getString("slug"), array.getJSONObject(i));
		array = seed.getJSONArray("members");
		for (int i = 0; i < array.length(); i++) {
			JSONObject seedMember = array.getJSONObject(i);
			Member member = join(seedMember, seedMember.getString("team"));
			for (int p = 0; p < POINTS.length; p++)
				member.points[p] = seedMember.getJSONObject("points").optLong(POINTS[p]);
		}
		question = seed.getJSONObject("question");
	}

	void handle(HttpExchange exchange, String path) throws Exception {
		Map<String, List<String>> query = StubServer.params(exchange.getRequestURI().getRawQuery());
		boolean post = exchange.getRequestMethod().equals("POST");
		String body = post ? StubServer.body(exchange) : "";
		JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		String[] parts = path.substring(1).split("/");
		Object data = null;
		int error = 404;

		if (parts[0].equals("users") && parts.length >= 2 && parts.length <= 3) {
			Member member = members.get(parts[1]);
			if (member == null)
				error = ERROR_NOT_REGISTERED;
			else if (parts.length == 2 && !post)
				data = user(member);
			else if (parts.length == 3 && parts[2].equals("score")) {
				for (int p = 0; post && p < POINTS.length; p++)
					member.points[p] += json.optLong(POINTS[p]);
				data = score(member);
			}
		} else if (parts[0].equals("teams") && parts.length == 1 && !post) {
			JSONArray array = new JSONArray();
			for (String slug : teams.keySet())
				array.put(team(slug));
			data = array;
		} else if (parts[0].equals("teams") && parts.length >= 2 && teams.containsKey(parts[1])) {
			String slug = parts[1];
			if (parts.length == 2 && !post)
				data = team(slug);
			else if (parts.length == 3 && parts[2].equals("join") && post) {
				Member member = members.get(json.getString("gigya_id"));
				data = user(member != null ? member : join(json, slug));
			} else if (parts.length == 3 && parts[2].equals("leaderboard") && !post)
				data = leaderboard(slug, StubServer.param(query, "user_id", null),
						Integer.parseInt(StubServer.param(query, "ranks_count", "20")),
						Integer.parseInt(StubServer.param(query, "user_ranking_count", "10")));
		} else if (path.equals("/games/find-the-x/question") && !post) {
			if (answered.contains(StubServer.param(query, "user_id", "")))
				error = ERROR_ANSWERED;
			else
				data = questionJson();
		} else if (path.equals("/games/find-the-x/questions/" + question.getString("id") + "/answer") && post) {
			Member member = members.get(json.optString("user_id"));
			if (member == null)
				error = ERROR_NOT_REGISTERED;
			else if (answered.contains(member.gigyaId))
				error = ERROR_ANSWERED;
			else {
				answered.add(member.gigyaId);
				if (isCorrect(json.optString("answer_id")))
					member.points[OTHERS] += question.getLong("points");
				data = score(member);
			}
		} else if (path.equals("/notifications/send") && post) {
			// accepted; there is no push server to hand it to
			data = new JSONObject().put("user_id", StubServer.param(query, "user_id", ""));
		}

		int status = data != null ? 200 : error == 404 ? 404 : 400;
		JSONObject result = new JSONObject().put("status", status);
		if (data != null)
			result.put("data", data);
		else
			result.put("error", new JSONObject().put("code", error).put("message", error == ERROR_ANSWERED
					? "already answered" : error == ERROR_NOT_REGISTERED ? "user not registered" : "not found"));
		StubServer.reply(exchange, status, "application/json", result.toString());
	}

	private Member join(JSONObject json, String slug) throws JSONException {
		Member member = new Member();
		member.id = "u-" + (members.size() + 1);
		member.gigyaId = json.getString("gigya_id");
		member.name = json.optString("name");
		// DataAccess sends the word "avatar" when the user has no photo
		member.avatar = json.optString("avatar").equals("avatar") ? null : json.optString("avatar", null);
		member.country = json.optString("country", null);
		member.team = slug;
		members.put(member.gigyaId, member);
		return member;
	}

	private List<Member> ranked(String slug) {
		List<Member> list = new ArrayList<Member>();
		for (Member member : members.values())
			if (member.team.equals(slug))
				list.add(member);
		list.sort((a, b) -> Long.compare(b.total(), a.total()));
		return list;
	}

	private static JSONObject points(long[] points) throws JSONException {
		JSONObject json = new JSONObject();
		for (int p = 0; p < POINTS.length; p++)
			json.put(POINTS[p], points[p]);
		return json;
	}

	private JSONObject score(Member member) throws JSONException {
		return new JSONObject().put("rank", ranked(member.team).indexOf(member)).put("total", member.total())
				.put("points", points(member.points));
	}

	private JSONObject user(Member member) throws JSONException {
		return new JSONObject().put("id", member.id).put("name", member.name).put("gigya_id", member.gigyaId)
				.put("avatar", member.avatar).put("country", member.country).put("team", team(member.team))
				.put("score", score(member));
	}

	private JSONObject team(String slug) throws JSONException {
		long[] points = new long[POINTS.length];
		List<Member> list = ranked(slug);
		for (Member member : list)
			for (int p = 0; p < POINTS.length; p++)
				points[p] += member.points[p];
		List<String> order = new ArrayList<String>(teams.keySet());
		order.sort((a, b) -> Long.compare(teamTotal(b), teamTotal(a)));
		int rank = order.indexOf(slug);
		JSONObject image = new JSONObject();
		for (String type : IMAGE_TYPES)
			image.put(type, StubServer.BASE + "/img/team-" + slug + "-" + type + ".png");
		JSONObject seed = teams.get(slug);
		return new JSONObject().put("id", seed.getString("id")).put("title", seed.getString("title")).put("slug", slug)
				.put("members_count", list.size()).put("image", image)
				.put("score", new JSONObject().put("rank", rank).put("total", teamTotal(slug)).put("points", points(points)));
	}

	private long teamTotal(String slug) {
		long total = 0;
		for (Member member : ranked(slug))
			total += member.total();
		return total;
	}

	private JSONObject leaderboard(String slug, String userId, int ranksCount, int userRanksCount) throws JSONException {
		List<Member> list = ranked(slug);
		JSONArray ranks = new JSONArray(), userRanking = new JSONArray();
		for (int i = 0; i < Math.min(ranksCount, list.size()); i++)
			ranks.put(user(list.get(i)));
		int position = userId == null ? -1 : list.indexOf(members.get(userId));
		// the user's neighbourhood, when the top ranks do not already show the user
		if (position >= ranksCount) {
			int from = Math.max(ranksCount, position - (userRanksCount - 1) / 2);
			for (int i = from; i < Math.min(from + userRanksCount, list.size()); i++)
				userRanking.put(user(list.get(i)));
		}
		return new JSONObject().put("ranks", ranks).put("user_ranking", userRanking).put("position", position);
	}

	private boolean isCorrect(String answerId) throws JSONException {
		JSONArray answers = question.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			if (answers.getJSONObject(i).getString("id").equals(answerId))
				return answers.getJSONObject(i).getBoolean("correct");
		return false;
	}

	/** The question with its answers, as CompetitionAnswer reads them. */
	private JSONObject questionJson() throws JSONException {
		JSONArray answers = new JSONArray();
		for (int i = 0; i < question.getJSONArray("answers").length(); i++) {
			JSONObject answer = question.getJSONArray("answers").getJSONObject(i);
			answers.put(new JSONObject().put("id", answer.getString("id")).put("text", answer.getString("text"))
					.put("is_correct", answer.getBoolean("correct")));
		}
		return new JSONObject().put("id", question.getString("id")).put("question", question.getString("question"))
				.put("answers", answers);
	}
}
