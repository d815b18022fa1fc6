/*
 * Integration tests run DataAccess's real requests against the stub server. The feed cases check
 * the signed query, paging and tag filters against fixed seed ids. The competition cases join a
 * fresh user, then read back and change its leaderboard place, score and answered question through
 * the same server, so each later call depends on what the earlier ones stored.
 */
package net.drasato.xfactor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import net.drasato.xfactor.data.competition.objects.CompetitionAnswer;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.objects.AppArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DataAccess against the stub server and its seeds (stubs/server/data). Users get fresh ids, so the
 * tests hold whatever other tests have stored on the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

	/**
	 * One shared DataAccess instance serves every request, and the tests never reset it.
	 */
	DataAccess dataAccess = DataAccess.getInstance();

	@Test
	public void feedRefusesAQueryThatDoesNotMatchItsHash() {
		// signed with the key of DataAccess.getHashValue
		String query = "sections=all&includePolls=false&pollsOnly=false&pageSize=20&page=1"
				+ "&hash=AIwp4Dg%2FS7WsmaDfguj%2B6lP2BUqlGC%2BhbSInXzEQY9o%3D";

		// With the query exactly as signed, the server returns a feed whose XML carries totalSize.
		assertTrue(dataAccess.sendGetRequest(Configuration.host + "programNews.xml?" + query).contains("<totalSize>"));
		// Changing only page=1 to page=2 without re-signing makes the hash mismatch, and the reply
		// no longer contains a feed.
		assertFalse(dataAccess.sendGetRequest(Configuration.host + "programNews.xml?"
				+ query.replace("page=1", "page=2")).contains("<totalSize>"));
	}

	@Test
	public void feedsArePagedAndFiltered() {
		// Photo entries only, page 1 then page 2, two entries per page: the three photo seeds
		// split as two, then one.
		HashMap<String, Object> page1 = dataAccess.getFeeds(Configuration.FEED_SECTION.ALL,
				new ArrayList<Configuration.FEED_ENTRY_TYPE>(Arrays.asList(Configuration.FEED_ENTRY_TYPE.PHOTO)), null,
				false, false, 1, 2, Configuration.LANG.UNDEFINED);
		HashMap<String, Object> page2 = dataAccess.getFeeds(Configuration.FEED_SECTION.ALL,
				new ArrayList<Configuration.FEED_ENTRY_TYPE>(Arrays.asList(Configuration.FEED_ENTRY_TYPE.PHOTO)), null,
				false, false, 2, 2, Configuration.LANG.UNDEFINED);

		assertEquals(true, page1.get("success"));
		assertEquals(3, page1.get("total"));
		assertEquals(Arrays.asList("n-102", "n-107"), ids(page1));
		assertEquals(Arrays.asList("n-111"), ids(page2));
		assertEquals(Configuration.FEED_ENTRY_TYPE.PHOTO, ((ArrayList<AppArticle>) page2.get("array")).get(0).getEntryType());

		// a profile's news by its tag, and a team's news by its section and tag
		ArrayList<String> tags = new ArrayList<String>(Arrays.asList("Team.Elissa"));
		// The tag Team.Elissa alone matches three seed entries across all sections.
		assertEquals(Arrays.asList("n-101", "n-103", "n-111"), ids(dataAccess.getCastNews(Configuration.FEED_SECTION.ALL, tags, 1, 20)));
		// Filtering by the Elissa team as well leaves two of those three.
		assertEquals(Arrays.asList("n-103", "n-111"), ids(dataAccess.getContestantsTeamNews(Configuration.CONTESTANT_TEAM.ELISSA, tags, 1, 20)));
	}

	@Test
	public void leaderboardRanksAJoinedUserByScore() {
		// A random id guarantees a user with no score yet, whatever the server holds from other
		// runs.
		String gigyaId = "test-" + UUID.randomUUID();
		CompetitionUser user = (CompetitionUser) dataAccess.joimCompetitionTeam("Test User", gigyaId, null, "Egypt", "ragheb").get("user");
		assertEquals(gigyaId, user.getGigyaId());
		assertEquals(0, user.getScore().getTotal());

		// The board asks for one top rank and one rank around the user.
		HashMap<String, Object> board = dataAccess.getCompetitionTeamLeaderboard("ragheb", gigyaId, 1, 1);
		int position = (Integer) board.get("position");
		assertTrue(position > 0);
		CompetitionUser first = ((ArrayList<CompetitionUser>) board.get("arrayTopRanks")).get(0);
		CompetitionUser self = ((ArrayList<CompetitionUser>) board.get("arrayUserRanks")).get(0);
		// Ranks count from 0, so the first top entry has rank 0, and the user's position equals
		// its own rank.
		assertEquals(0, first.getScore().getRank());
		assertTrue(first.getScore().getTotal() > 0);
		assertEquals(gigyaId, self.getGigyaId());
		assertEquals(position, self.getScore().getRank());

		// Setting the last amount to the leader's total plus one puts the user in front: if the
		// leader holds 40, lead is 41 and the new total is 41 + 1 + 1 + 5 = 48.
		long lead = first.getScore().getTotal() + 1;
		CompetitionScore score = (CompetitionScore) dataAccess.updateCompetitionUserScore(gigyaId, 1, 1, 5, lead).get("score");
		assertEquals(lead + 7, score.getTotal());
		assertEquals(0, score.getRank());
		board = dataAccess.getCompetitionTeamLeaderboard("ragheb", gigyaId, 1, 10);
		assertEquals(0, board.get("position"));
		assertEquals(gigyaId, ((ArrayList<CompetitionUser>) board.get("arrayTopRanks")).get(0).getGigyaId());
		// Once the user is among the top ranks, the user-ranks list comes back empty.
		assertTrue(((ArrayList<CompetitionUser>) board.get("arrayUserRanks")).isEmpty());
	}

	@Test
	public void questionIsAnsweredOnce() {
		String gigyaId = "test-" + UUID.randomUUID();
		dataAccess.joimCompetitionTeam("Test User", gigyaId, null, "Egypt", "elissa");

		HashMap<String, Object> result = dataAccess.getCompetitionQuestion(gigyaId);
		assertEquals(true, result.get("isSuccess"));
		assertEquals(false, result.get("isAnswered"));
		CompetitionQuestion question = (CompetitionQuestion) result.get("question");
		CompetitionAnswer correct = null;
		// The last answer flagged correct is kept, and the lookup below expects the server's
		// question to contain one.
		for (CompetitionAnswer answer : question.getArrayAnswers())
			if (answer.isCorrect())
				correct = answer;

		result = dataAccess.submitCompetitionAnswer(gigyaId, question.getId(), correct.getId());
		assertEquals(false, result.get("isAnsweredPreviously"));
		// A correct first answer adds 10 points to the "others" part of the score.
		assertEquals(10, ((CompetitionScore) result.get("score")).getPoints().getOthers());

		// Repeating the same answer still succeeds but is reported as answered before, and the
		// question itself now reads as answered.
		result = dataAccess.submitCompetitionAnswer(gigyaId, question.getId(), correct.getId());
		assertEquals(true, result.get("isSuccess"));
		assertEquals(true, result.get("isAnsweredPreviously"));
		assertEquals(true, dataAccess.getCompetitionQuestion(gigyaId).get("isAnswered"));
	}

	/**
	 * Collects article ids in the order the result array lists them, so the assertions check order
	 * as well as membership.
	 */
	private static ArrayList<String> ids(HashMap<String, Object> result) {
		ArrayList<String> ids = new ArrayList<String>();
		for (AppArticle article : (ArrayList<AppArticle>) result.get("array"))
			ids.add(article.getId());
		return ids;
	}
}
