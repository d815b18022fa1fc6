package net.drasato.xfactor.listeners;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.objects.AppArticle;

/**
 * Each feed kind reports one of three outcomes: articles received (with a hasMore flag for
 * paging), result empty, or request failed. Home feeds are identified by section and entry type,
 * while profile (candidate) and team feeds are identified by feed ID. Profiles arrive either for
 * all sections at once, as a map keyed by FEED_SECTION, or for a single section through the
 * overload.
 */
public interface OnDataProviderListener {
    /**
     * Callback listener to notify the UI when profiles are received.
     * @param articles     HashMap containing the articles of the home feed's sections.
     *                          The available sections is defined at Configuration.FEED_SECTION enum.
     */
    void onProfilesReceived(HashMap<Configuration.FEED_SECTION, ArrayList<AppArticle>> articles);

    /**
     * Callback listener to notify the UI when profiles of a section are received.
     * @param section   feed section
     * @param articles  ArrayList containing the articles of the home feed's section.
     */
    void onProfilesReceived(Configuration.FEED_SECTION section, ArrayList<AppArticle> articles);

    /**
     * Callback listener to notify the UI when first-level articles feeds are received.
     * @param section      feed section
     * @param entryType    feed entry type
     * @param hasMore      Boolean flag to indicate whether the list of articles has more entries.
     * @param articles     Array list containing the received articles.
     */
    void onHomeFeedsReceived(Configuration.FEED_SECTION section, Configuration.FEED_ENTRY_TYPE entryType,
                             boolean hasMore, ArrayList<AppArticle> articles);

    /**
     * Callback listener to notify the UI when the first-level articles feed results is empty
     * @param section      feed section
     * @param entryType    feed entry type
     */
    void onHomeFeedsResultEmpty(Configuration.FEED_SECTION section, Configuration.FEED_ENTRY_TYPE entryType);

    /**
     * Callback listener to notify the UI when home feeds request failed.
     * @param section   feed section
     * @param entryType feed entry type
     */
    void onHomeFeedsRequestFailed(Configuration.FEED_SECTION section, Configuration.FEED_ENTRY_TYPE entryType);

    /**
     * Callback listener to notify the UI when candidate feeds are received.
     * @param feedId       String feed ID
     * @param hasMore      Boolean flag to indicate whether the list of articles has more entries.
     * @param feedArticles Array list containing the received articles.
     */
    void onProfileFeedsReceived(String feedId, boolean hasMore, ArrayList<AppArticle> feedArticles);

    /**
     * Callback listener to notify the UI when the candidate articles feed results is empty
     * @param feedId String feed ID
     */
    void onProfileFeedsResultEmpty(String feedId);

    /**
     * Callback listener to notify the UI when candidate articles request failed.
     * @param feedId String feed ID
     */
    void onProfileFeedsRequestFailed(String feedId);

    /**
     * Callback listener to notify the UI when team feeds are received.
     * @param feedId       String feed ID
     * @param hasMore      Boolean flag to indicate whether the list of articles has more entries.
     * @param feedArticles Array list containing the received articles.
     */
    void onTeamFeedsReceived(String feedId, boolean hasMore, ArrayList<AppArticle> feedArticles);

    /**
     * Callback listener to notify the UI when the team articles feed results is empty
     * @param feedId String feed ID
     */
    void onTeamFeedsResultEmpty(String feedId);

    /**
     * Callback listener to notify the UI when team articles request failed.
     * @param feedId String feed ID
     */
    void onTeamFeedsRequestFailed(String feedId);
}
