package net.drasato.xfactor.base;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.data.objects.AppArticle;

/**
 * Base of the five Home sections. HomeActivity forwards its data and session events here; each
 * section overrides only the ones it shows, the others do nothing.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Called when the section is selected or re-selected, possibly before its view exists.
	 */
	public abstract void updateContent();

	public void onFeedReceived(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType, boolean pagesLeft, ArrayList<AppArticle> arrayContent) {}

	public void onFeedResultEmpty(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType) {}

	public void onFeedRequestFailed(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType) {}

	public void onProfilesReceived(HashMap<Configuration.FEED_SECTION, ArrayList<AppArticle>> mapProfiles) {}

	public void onProfilesReceived(Configuration.FEED_SECTION requestedSection, ArrayList<AppArticle> arrayProfiles) {}

	public void onGigyaUserStateChanged(boolean isLoggedIn, GigyaUser gigyaUser) {}

	public void onCompetitionUserStateChanged(boolean isLoggedIn) {}

	public void onCompetitionUserUpdated(boolean isSucceed, CompetitionUser user) {}

	public void onCompetitionUserHasNoPreviousRecord() {}
}
