/*
 * Checks HomeActivity's Stars tab, whose list puts two profiles in a row, right cell first, across
 * its judges, presenters and contestants tabs, and which screen a cell tap opens. The first test
 * walks all three tabs with the server running; the second stops the server and checks that the
 * load error goes away once the contestants tab, which is built locally, is chosen. Rows are read
 * by asking the adapter for a fresh view.
 */
package net.drasato.xfactor.fragments;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.drasato.xfactor.AppTestSupport;
import net.drasato.xfactor.ContestantsActivity;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.ProfileFeedsActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.data.objects.AppArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentStarsTest {

	@Test
	public void tabsShowJudgesPresentersAndTeamsAndACellOpensItsScreen() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.llStars).performClick();
		ListView lv = (ListView) activity.findViewById(R.id.lvProfiles);

		// Judges open first: three judges in two rows (and the footer)
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("Elissa - Judge", cellText(lv, 0, R.id.tvProfileRight));
		assertEquals("Donia - Judge", cellText(lv, 0, R.id.tvProfileLeft));
		// The third judge sits alone in the right cell of row 1; the empty left cell is made
		// invisible rather than gone, so it keeps its place.
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.rlProfileLeft).getVisibility());
		row(lv, 1).findViewById(R.id.rlProfileRight).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileFeedsActivity.class.getName(), intent.getComponent().getClassName());
		// The profile travels as a Parcelable extra under "profile".
		assertEquals("Ragheb - Judge", ((AppArticle) intent.getParcelableExtra("profile")).getTitle());

		// a second tap on the tab while its profiles load keeps the spinner
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tvPresenters).performClick();
		activity.findViewById(R.id.tvPresenters).performClick();
		// Running exactly two tasks leaves the request unfinished, so the spinner is checked while
		// the presenters are still loading.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// pbLoading is a sibling of the list, reached through its parent.
		assertEquals(View.VISIBLE, ((View) lv.getParent()).findViewById(R.id.pbLoading).getVisibility());
		waitFor(() -> "Sami Khoury - Presenter".equals(cellText(lv, 0, R.id.tvProfileRight)));
		assertEquals("Rana Aziz - Presenter", cellText(lv, 0, R.id.tvProfileLeft));

		// The teams are built locally and open the team's screen
		activity.findViewById(R.id.tvContestants).performClick();
		waitFor(() -> "Team Elissa".equals(cellText(lv, 0, R.id.tvProfileRight)));
		// The left cell of row 0 holds the second team; a team cell opens ContestantsActivity
		// rather than ProfileFeedsActivity.
		row(lv, 0).findViewById(R.id.rlProfileLeft).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContestantsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Team Donia", ((AppArticle) intent.getParcelableExtra("profile")).getTitle());
	}

	@Test
	public void aFailedSectionsMessageGoesWithTheContestantsTab() throws Exception {
		// With the server stopped the judges request fails; finally starts it again so later tests
		// have a server.
		AppTestSupport.stopServer();
		try {
			HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
			activity.findViewById(R.id.llStars).performClick();
			ListView lv = (ListView) activity.findViewById(R.id.lvProfiles);
			View tvMessage = ((View) lv.getParent()).findViewById(R.id.tvMessage);
			waitFor(() -> tvMessage.getVisibility() == View.VISIBLE);

			activity.findViewById(R.id.tvContestants).performClick();
			waitFor(() -> "Team Elissa".equals(cellText(lv, 0, R.id.tvProfileRight)));
			// Choosing the contestants tab hides the failure message of the judges load.
			assertEquals(View.GONE, tvMessage.getVisibility());
		} finally {
			StubServer.start();
		}
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String cellText(ListView lv, int position, int id) {
		TextView tv = (TextView) row(lv, position).findViewById(id);
		// Returns null when the row has no such view, such as the footer, so waits compare with
		// equals called on the literal.
		return tv == null ? null : tv.getText().toString();
	}
}
