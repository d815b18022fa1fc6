/*
 * Holds the app's in-memory feed state, fetches it page by page through DataAccess, and reports
 * each outcome to registered OnDataProviderListener objects. The one shared instance from
 * getInstance keeps three paged lists: the home feed, a chosen profile and a chosen team. Each
 * list has its own page number, server total and busy flag, and callers ask for the next page and
 * then read items back by position. Each feed request runs the network fetch on the calling thread
 * and reads the result map's success, array and total entries. It appends on success and then
 * broadcasts received, empty or failed. The class also builds fixed team entries, loads judge and
 * presenter profiles from XML, and caches the chat official ids used to check the session user.
 */
package net.drasato.xfactor.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.listeners.OnDataProviderListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The constructor is private, so every caller shares the instance from getInstance, and with it
 * the static lists and this instance's paging fields.
 */
public class DataProvider {

    /**
     * The single shared instance, created lazily on the first getInstance call.
     */
    private static DataProvider                 dataProvider = null;
    /**
     * Set by the constructor; every network call in this class goes through it.
     */
    private static DataAccess                   dataAccess = null;
    private static DataCacheProvider            cacheProvider = null;
    /**
     * Home feed items accumulated across all loaded pages; emptied when the section or entry type
     * changes.
     */
    private static ArrayList<AppArticle>        arrayHomeFeeds = new ArrayList<AppArticle>();
    /**
     * Profile feed items accumulated across pages for currentProfile.
     */
    private static ArrayList<AppArticle>        arrayProfileFeeds = new ArrayList<AppArticle>();
    /**
     * Team feed items accumulated across pages for currentTeam.
     */
    private static ArrayList<AppArticle>        arrayTeamFeeds = new ArrayList<AppArticle>();

    /**
     * Section and entry type of the items held in arrayHomeFeeds. They are updated only when a
     * page arrives with items, so a failed or empty request keeps the previous values.
     */
    private Configuration.FEED_SECTION          currentSection = Configuration.FEED_SECTION.ALL;
    private Configuration.FEED_ENTRY_TYPE       currentEntryType = Configuration.FEED_ENTRY_TYPE.ALL;
    /**
     * Last page appended to arrayHomeFeeds, counting from 1; the next home request for the same
     * query asks for this plus one.
     */
    private int                                 currentHomeFeedsPage = 1;
    /**
     * Item total reported by the server for the current home query, used with PAGE_SIZE to decide
     * whether more pages exist.
     */
    private int                                 currentHomeFeedsTotal = 0;
    /**
     * Items asked for per page in every feed, and the divisor in isPagesLeft.
     */
    private final int                           PAGE_SIZE = 20;

    /**
     * Busy guard for home requests; a repeat call for the same section and type returns at once
     * while it is set.
     */
    boolean                                     fetchingHomeFeeds = false;
    /**
     * Time stamp in milliseconds of the latest home request. getHomeFeeds copies it into the
     * result map so a finished request can tell whether it is still the latest.
     */
    long                                        requestTime = -1;

    /**
     * Paging state for currentProfile, kept like the home fields and reset by clearProfileFeeds.
     */
    private int                                 currentProfileFeedsPage = 1;
    private int                                 currentProfileFeedsTotal = 0;
    private AppArticle                          currentProfile = null;
    boolean                                     fetchingProfileFeeds = false;

    /**
     * Paging state for currentTeam, kept like the home fields and reset by clearTeamFeeds.
     */
    private int                                 currentTeamFeedsPage = 1;
    private int                                 currentTeamFeedsTotal = 0;
    private AppArticle                          currentTeam = null;
    boolean                                     fetchingTeamFeeds = false;

    /**
     * Chat official ids, null until the first successful fetch; isChatOfficialIds answers false
     * while it is null.
     */
    ArrayList<String>                           arrayChatOfficials = null;
    boolean                                     fetchingChatOfficials = false;

    /**
     * Listeners told of every outcome, in the order they registered; registerEventListener keeps
     * out duplicates.
     */
    ArrayList<OnDataProviderListener>           arrayListeners = new ArrayList<OnDataProviderListener>();

    /**
     * Runs once, from getInstance, and binds the DataAccess and cache singletons to the static
     * fields.
     */
    private DataProvider()
    {
        dataAccess = DataAccess.getInstance();
        cacheProvider = DataCacheProvider.getInstance();
    }

    /**
     * Creates the instance on first use and returns the same one after that.
     */
    public static DataProvider getInstance()
    {
        if (dataProvider == null)
            dataProvider = new DataProvider();

        return dataProvider;
    }

    /**
     * Asks DataAccess whether the installed app is current and turns any exception into FAILED, so
     * callers always get a value.
     */
    public Configuration.APP_UPDATE_RESPONSE isAppUpdated(Activity activity)
    {
        Configuration.APP_UPDATE_RESPONSE res;

        res = Configuration.APP_UPDATE_RESPONSE.FAILED;
        try
        {
            res = dataAccess.isAppUpdated(activity);
        }
        catch (Exception e)
        {}

        return res;
    }

    /**
     * Resets only the home feed state: it empties the list, sets the section and entry type back
     * to ALL and the page back to 1. Clearing the busy flag lets a new home request start while an
     * older one is still running. The new request's requestTime then makes the older result drop.
     */
    public void clearLocalContent()
    {
        try
        {
            arrayHomeFeeds.clear();
            currentSection = Configuration.FEED_SECTION.ALL;
            currentEntryType = Configuration.FEED_ENTRY_TYPE.ALL;
            currentHomeFeedsPage = 1;
            currentHomeFeedsTotal = 0;
            fetchingHomeFeeds = false;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Forgets the current profile and its pages; requestProfileFeeds calls it when the profile
     * changes.
     */
    public void clearProfileFeeds()
    {
        try
        {
            currentProfile = null;
            currentProfileFeedsPage = 1;
            currentProfileFeedsTotal = 0;
            fetchingProfileFeeds = false;
            arrayProfileFeeds.clear();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Forgets the current team and its pages; requestTeamFeeds calls it when the team changes.
     */
    public void clearTeamFeeds()
    {
        try
        {
            currentTeam = null;
            currentTeamFeedsPage = 1;
            currentTeamFeedsTotal = 0;
            fetchingTeamFeeds = false;
            arrayTeamFeeds.clear();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Loads the next home page for the section and entry type already shown, or page 1 of ALL when
     * nothing has loaded yet.
     */
    public void requestNewHomeFeedsPage()
    {
        requestNewContentPage(currentSection, currentEntryType);
    }

    /**
     * Loads the next page for the profile last passed to requestProfileFeeds; with none set, it
     * broadcasts a profile failure with a null id.
     */
    public void requestNewProfileFeedsPage()
    {
        requestProfileFeeds(currentProfile);
    }

    /**
     * Loads the next page for the team last passed to requestTeamFeeds; with none set, it
     * broadcasts a team failure with a null id.
     */
    public void requestNewTeamFeedsPage()
    {
        requestTeamFeeds(currentTeam);
    }

    /**
     * Fetches one home page on the calling thread and appends it. The page number follows from the
     * held state: page 1 when the list is empty, the next page when section and type match what is
     * held, and otherwise the list is cleared and page 1 is asked for. For example, with two pages
     * of ALL loaded, another ALL call asks for page 3, while a switch to another section drops the
     * 40 items and asks for page 1.
     */
    public void requestNewContentPage(Configuration.FEED_SECTION section, Configuration.FEED_ENTRY_TYPE entryType)
    {
        int                     pageNb;
        int                     total;
        boolean                 pagesLeft;
        boolean                 success;
        ArrayList<AppArticle>       arrayNew;
        HashMap<String, Object> mapResult;
        long                    requestTimeOld;

        try
        {
            // Only a repeat of the running query is ignored; a call for another section or type
            // goes on and supersedes the running one through requestTime.
            if (fetchingHomeFeeds && section == currentSection && entryType == currentEntryType)
                return;

            fetchingHomeFeeds = true;

            if (arrayHomeFeeds.isEmpty())
                pageNb = 1;
            else
            {
                if (section == currentSection && entryType == currentEntryType)
                    pageNb = currentHomeFeedsPage+1;
                else
                {
                    // Switching query discards the old items; until the new page succeeds, the
                    // held section and type read ALL.
                    clearLocalContent();
                    pageNb = 1;
                }
            }

            // Stamped before the fetch, so a later call overwrites it while this one waits on the
            // network.
            requestTime = Calendar.getInstance().getTimeInMillis();
            mapResult = getHomeFeeds(section, entryType, pageNb, PAGE_SIZE, requestTime);
            // a newer request was issued meanwhile, drop this result
            requestTimeOld = (Long)mapResult.get("requestTime");
            // If getHomeFeeds failed, its map has no requestTime entry, so the unboxing on the
            // previous line throws and the catch broadcasts a failure instead.
            if (requestTimeOld != requestTime) {
                return;
            }

            // A missing success entry also unboxes to an exception, which likewise ends in a
            // failure broadcast.
            success = (Boolean)mapResult.get("success");
            if (success)
            {
                arrayNew = (ArrayList<AppArticle>)mapResult.get("array");
                total = (Integer)mapResult.get("total");
                // A success with no items or a zero total counts as empty and leaves the page,
                // total and held query unchanged.
                if (arrayNew != null && total > 0)
                {
                    // Items are only appended, so positions already read through
                    // getCurrentHomeFeed keep pointing at the same items across pages.
                    arrayHomeFeeds.addAll(arrayNew);
                    currentSection = section;
                    currentEntryType = entryType;
                    currentHomeFeedsPage = pageNb;
                    currentHomeFeedsTotal = total;

                    pagesLeft = isPagesLeft(currentHomeFeedsTotal, currentHomeFeedsPage);
                    // Listeners receive the whole accumulated list, not just this page.
                    broadcastHomeFeedsReceived(currentSection, currentEntryType, pagesLeft, arrayHomeFeeds);
                }
                else
                    broadcastHomeFeedsResultEmpty(section, entryType);
            }
            else
                broadcastHomeFeedsRequestFailed(section, entryType);
        }
        catch (Exception e)
        {
            broadcastHomeFeedsRequestFailed(section, entryType);
        }

        // Reached after every broadcast above, freeing the guard for the next page.
        fetchingHomeFeeds = false;
    }

    /**
     * Rounds the total up to whole pages and compares that with the page reached. With a total of
     * 45, 45/20 is 2 and the remainder 5 adds a page, giving 3, so page 2 has more and page 3 does
     * not; with a total of 40, page 2 is the last. A total of zero or less gives false.
     */
    private boolean isPagesLeft(int total, int currentPage)
    {
        boolean                 res;
        int                     totalPages;

        res = false;
        if (total > 0)
        {
            try {
                totalPages = (total / PAGE_SIZE);
                if (total % PAGE_SIZE > 0)
                    totalPages++;
                if (totalPages > currentPage)
                    res = true;
            } catch (Exception e) {
            }
        }

        return res;
    }

    /**
     * False until a first home page with items has loaded, since the total starts at zero.
     */
    public boolean isHomeFeedsPagesLeft()
    {
        return isPagesLeft(currentHomeFeedsTotal, currentHomeFeedsPage);
    }

    public boolean isProfileFeedsPagesLeft()
    {
        return isPagesLeft(currentProfileFeedsTotal, currentProfileFeedsPage);
    }

    public boolean isTeamFeedsPagesLeft()
    {
        return isPagesLeft(currentTeamFeedsTotal, currentTeamFeedsPage);
    }

    /**
     * Turns the section and entry type into the filter DataAccess.getFeeds takes, then adds the
     * caller's time stamp to the result. On any exception it returns an empty map, which the
     * caller treats as a failure.
     */
    HashMap<String, Object> getHomeFeeds(Configuration.FEED_SECTION section, Configuration.FEED_ENTRY_TYPE entryType, int pageNb, int itemsPerPage, long requestTime)
    {
        HashMap<String, Object>                 mapResult;
        boolean                                 isPollIncluded, isPollOnly;
        ArrayList<Configuration.FEED_ENTRY_TYPE>    entryTypes;

        mapResult = new HashMap<String, Object>();
        try
        {
            entryTypes = new ArrayList<Configuration.FEED_ENTRY_TYPE>();

            isPollIncluded = false;
            isPollOnly = false;
            // The contestants section filters by the chosen type only, with no poll entries, and
            // by nothing when the type is ALL.
            if (section == Configuration.FEED_SECTION.CONTESTANTS)
            {
                if (entryType != Configuration.FEED_ENTRY_TYPE.ALL)
                    entryTypes.add(entryType);
                isPollIncluded = false;
                isPollOnly = false;
            }
            else if (entryType == Configuration.FEED_ENTRY_TYPE.ALL || entryType == null)
            {
                isPollIncluded = false;
                isPollOnly = false;
            }
            else if (entryType == Configuration.FEED_ENTRY_TYPE.POLL)
            {
                entryTypes.add(Configuration.FEED_ENTRY_TYPE.ARTICLE);
                entryTypes.add(Configuration.FEED_ENTRY_TYPE.PHOTO);
                entryTypes.add(Configuration.FEED_ENTRY_TYPE.VIDEO);
                entryTypes.add(Configuration.FEED_ENTRY_TYPE.EPISODE);
                isPollIncluded = true;
                isPollOnly = true;
            }
            else
            {
                entryTypes.add(entryType);
                isPollIncluded = true;
                isPollOnly = false;
            }

            mapResult = dataAccess.getFeeds(section, entryTypes, null, isPollIncluded, isPollOnly, pageNb, itemsPerPage, Configuration.LANG.UNDEFINED);
            // Echoed back so requestNewContentPage can match this result to its own call.
            mapResult.put("requestTime", requestTime);
        }
        catch (Exception e)
        {
        }

        return mapResult;
    }

    /**
     * Returns the item at position, or null when position is past the end; a negative position
     * throws inside the try and also yields null.
     */
    public AppArticle getCurrentHomeFeed(int position)
    {
        AppArticle              article;

        article = null;
        try
        {
            if (arrayHomeFeeds != null && arrayHomeFeeds.size() > position)
                article = arrayHomeFeeds.get(position);
        }
        catch (Exception e)
        {
        }

        return article;
    }

    /**
     * Number of home items loaded over all pages so far.
     */
    public int getCurrentHomeFeedsCount()
    {
        return arrayHomeFeeds == null ? 0 : arrayHomeFeeds.size();
    }

    /**
     * Profile items loaded so far; zero after clearProfileFeeds.
     */
    public int getCurrentProfileFeedsCount()
    {
        return arrayProfileFeeds == null ? 0 : arrayProfileFeeds.size();
    }

    /**
     * Team items loaded so far; zero after clearTeamFeeds.
     */
    public int getCurrentTeamFeedsCount()
    {
        return arrayTeamFeeds == null ? 0 : arrayTeamFeeds.size();
    }

    /**
     * Same bounds rule as getCurrentHomeFeed, applied to the profile list.
     */
    public AppArticle getCurrentProfileFeed(int position)
    {
        AppArticle              article;

        article = null;
        try
        {
            if (arrayProfileFeeds != null && arrayProfileFeeds.size() > position)
                article = arrayProfileFeeds.get(position);
        }
        catch (Exception e)
        {
        }

        return article;
    }

    /**
     * Same bounds rule as getCurrentHomeFeed, applied to the team list.
     */
    public AppArticle getCurrentTeamFeed(int position)
    {
        AppArticle              article;

        article = null;
        try
        {
            if (arrayTeamFeeds != null && arrayTeamFeeds.size() > position)
                article = arrayTeamFeeds.get(position);
        }
        catch (Exception e)
        {
        }

        return article;
    }

    /**
     * Fetches the judge or presenter profiles on the calling thread and broadcasts them. Any other
     * section, a null section or a failed fetch broadcasts null, so listeners must handle a null
     * list.
     */
    public void requestProfiles(Configuration.FEED_SECTION section)
    {
        ArrayList<AppArticle>       arrayProfiles;

        arrayProfiles = null;
        try
        {
            switch (section)
            {
                case JUDGES:
                    arrayProfiles = fetchProfilesFromUrl(Configuration.URL_PROFILE_JUDGES);
                    break;
                case PRESENTERS:
                    arrayProfiles = fetchProfilesFromUrl(Configuration.URL_PROFILE_PRESENTERS);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }

        // The broadcast sits outside the try, so listeners hear back even after an exception.
        broadcastProfiles(section, arrayProfiles);
    }

    /**
     * Returns the contestants of one team entry from generateTeamsProfiles by fetching its
     * contestants URL; nothing is broadcast. A null argument throws to the caller, and a failed
     * fetch returns null.
     */
    public ArrayList<AppArticle> requestTeamContestants(AppArticle profileTeams)
    {
        String                      url;
        ArrayList<AppArticle>       arrayProfiles;

        url = profileTeams.getUrlContestants();
        arrayProfiles = fetchProfilesFromUrl(url);

        return arrayProfiles;
    }

    /**
     * Builds the fixed team entries locally, with no network use, in a set order. Each entry
     * carries a title string, a large photo resource, the contestants URL and the team value that
     * requestTeamFeeds compares.
     */
    public ArrayList<AppArticle> generateTeamsProfiles()
    {
        String                      title;
        AppArticle                  profileElissa, profileRagheb, profileDonia;
        ArrayList<AppArticle>       arrayProfiles;
        Configuration.CONTESTANT_TEAM  team;
        int                         resPhotoBig;

        // Elissa
        title = Configuration.getString(R.string.profiles_team_elissa_title);
        resPhotoBig = R.drawable.profiles_team_elissa_photo_450;
        team = Configuration.CONTESTANT_TEAM.ELISSA;
        profileElissa = new AppArticle();
        profileElissa.setTitle(title);
        profileElissa.setResPhotoBig(resPhotoBig);
        profileElissa.setUrlContestants(Configuration.URL_PROFILE_TEAM_ELISSA);
        profileElissa.setTeam(team);

        // Donia
        title = Configuration.getString(R.string.profiles_team_donia_title);
        team = Configuration.CONTESTANT_TEAM.DONIA;
        resPhotoBig = R.drawable.profiles_team_donia_photo_450;
        profileDonia = new AppArticle();
        profileDonia.setTitle(title);
        profileDonia.setResPhotoBig(resPhotoBig);
        profileDonia.setUrlContestants(Configuration.URL_PROFILE_TEAM_DONIA);
        profileDonia.setTeam(team);

        // Ragheb
        title = Configuration.getString(R.string.profiles_team_ragheb_title);
        team = Configuration.CONTESTANT_TEAM.RAGHEB;
        resPhotoBig = R.drawable.profiles_team_ragheb_photo_450;
        profileRagheb = new AppArticle();
        profileRagheb.setTitle(title);
        profileRagheb.setResPhotoBig(resPhotoBig);
        profileRagheb.setUrlContestants(Configuration.URL_PROFILE_TEAM_RAGHEB);
        profileRagheb.setTeam(team);

        arrayProfiles = new ArrayList<AppArticle>();
        arrayProfiles.add(profileElissa);
        arrayProfiles.add(profileDonia);
        arrayProfiles.add(profileRagheb);
        return arrayProfiles;
    }

    /**
     * Sends a GET to the URL, parses the XML reply and builds one AppArticle per entry element.
     * Returns null when the request or parsing fails, and an empty list when the reply has no
     * entries.
     */
    private ArrayList<AppArticle> fetchProfilesFromUrl(String url)
    {
        String                      xmlResponse;
        Element                     element;
        NodeList                    nl;
        Document                    doc;
        AppArticle                  article;
        ArrayList<AppArticle>       arrayProfiles;

        arrayProfiles = null;
        try
        {
            xmlResponse = dataAccess.sendGetRequest(url);
            doc = XMLHelper.getDomElement(xmlResponse);
            nl = doc.getElementsByTagName(XMLHelper.ENTRY);

            arrayProfiles = new ArrayList<AppArticle>();
            // Each entry is built in its own try, so one bad entry is skipped while the rest are
            // kept.
            for (int i = 0; i < nl.getLength(); i++) {
                try {
                    element = (Element) nl.item(i);
                    article = new AppArticle(element);
                    arrayProfiles.add(article);
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e)
        {
        }

        return arrayProfiles;
    }

    /**
     * Loads the next page of news for one profile on the calling thread, searched by a tag taken
     * from the profile's name. A null profile broadcasts a failure with a null id.
     */
    public void requestProfileFeeds(AppArticle profile)
    {
        int                         pageNb;
        int                         total;
        boolean                     pagesLeft;
        boolean                     success;
        ArrayList<AppArticle>       arrayNew;
        HashMap<String, Object>     mapResult;
        String                      profileId;

        if (profile != null)
        {
            profileId = profile.getId();
            // Recorded before the busy check. A call for another profile first clears the feeds,
            // which also frees the busy flag, so a fetch still running for the old profile drops
            // its result at the check below.
            if (currentProfile != null && !profileId.equals(currentProfile.getId()))
                clearProfileFeeds();
            currentProfile = profile;
            try
            {
                // A second call for the same profile while one runs returns without any broadcast.
                if (fetchingProfileFeeds)
                    return;

                fetchingProfileFeeds = true;

                // First page when nothing is held, otherwise the page after the last one appended.
                if (arrayProfileFeeds.isEmpty())
                    pageNb = 1;
                else
                {
                    if (profileId.equals(currentProfile.getId()))
                        pageNb = currentProfileFeedsPage+1;
                    else
                    {
                        clearProfileFeeds();
                        pageNb = 1;
                    }
                }

                mapResult = getProfileFeeds(profile, pageNb, PAGE_SIZE);

                // the profile changed while the request was running
                if (currentProfile == null || !profileId.equals(currentProfile.getId())) {
                    return;
                }

                // An empty map from getProfileFeeds has no success entry; unboxing it throws, and
                // the catch broadcasts a failure.
                success = (Boolean)mapResult.get("success");
                if (success)
                {
                    arrayNew = (ArrayList<AppArticle>)mapResult.get("array");
                    total = (Integer)mapResult.get("total");
                    // An empty page leaves the page number as it was, so the next call asks for
                    // the same page again.
                    if (arrayNew != null && total > 0)
                    {
                        arrayProfileFeeds.addAll(arrayNew);
                        currentProfileFeedsPage = pageNb;
                        currentProfileFeedsTotal = total;

                        pagesLeft = isPagesLeft(currentProfileFeedsTotal, currentProfileFeedsPage);
                        // The profile id lets listeners match the reply to the profile they show.
                        broadcastProfileFeedsReceived(profileId, pagesLeft, arrayProfileFeeds);
                    }
                    else
                        broadcastProfileFeedsResultEmpty(profileId);
                }
                else
                    broadcastProfileFeedsRequestFailed(profileId);
            }
            catch (Exception e)
            {
                broadcastProfileFeedsRequestFailed(profileId);
            }

            // Freed after each outcome so the next page can be asked for.
            fetchingProfileFeeds = false;
        }
        else
            broadcastProfileFeedsRequestFailed(null);
    }

    /**
     * Follows the same flow as requestProfileFeeds for a team entry. A change of team is detected
     * by the entry's team value, and the news come from getContestantsTeamNews, filtered by team
     * and tag.
     */
    public void requestTeamFeeds(AppArticle profile)
    {
        int                         pageNb;
        int                         total;
        boolean                     pagesLeft;
        boolean                     success;
        ArrayList<AppArticle>       arrayNew;
        HashMap<String, Object>     mapResult;
        String                      profileId;

        if (profile != null)
        {
            profileId = profile.getId();
            // Recorded before the busy check. A call for another team first clears the feeds, which
            // also frees the busy flag, so a fetch still running for the old team drops its result
            // at the check below. The teams are told apart by team, as they all have an empty id.
            if (currentTeam != null && currentTeam.getTeam() != profile.getTeam())
                clearTeamFeeds();
            currentTeam = profile;
            try
            {
                if (fetchingTeamFeeds)
                    return;

                fetchingTeamFeeds = true;

                if (arrayTeamFeeds.isEmpty())
                    pageNb = 1;
                else
                {
                    if (profileId.equals(currentTeam.getId()))
                        pageNb = currentTeamFeedsPage+1;
                    else
                    {
                        clearTeamFeeds();
                        pageNb = 1;
                    }
                }

                mapResult = getTeamFeeds(profile, pageNb, PAGE_SIZE);

                // the team changed while the request was running
                if (currentTeam == null || currentTeam.getTeam() != profile.getTeam()) {
                    return;
                }

                success = (Boolean)mapResult.get("success");
                if (success)
                {
                    arrayNew = (ArrayList<AppArticle>)mapResult.get("array");
                    total = (Integer)mapResult.get("total");
                    if (arrayNew != null && total > 0)
                    {
                        arrayTeamFeeds.addAll(arrayNew);
                        currentTeamFeedsPage = pageNb;
                        currentTeamFeedsTotal = total;

                        pagesLeft = isPagesLeft(currentTeamFeedsTotal, currentTeamFeedsPage);
                        broadcastTeamFeedsReceived(profileId, pagesLeft, arrayTeamFeeds);
                    }
                    else
                        broadcastTeamFeedsResultEmpty(profileId);
                }
                else
                    broadcastTeamFeedsRequestFailed(profileId);
            }
            catch (Exception e)
            {
                broadcastTeamFeedsRequestFailed(profileId);
            }

            fetchingTeamFeeds = false;
        }
        else
            broadcastTeamFeedsRequestFailed(null);
    }

    /**
     * Derives one search tag from the profile's title and asks DataAccess for matching cast news
     * across all sections. Text before the first dash is kept and spaces become dots, so a title
     * of "First Last - Role" gives the tag "First.Last", while a title without a dash keeps all
     * its text. A null title falls back to the profile's editorial tags. A null profile or any
     * exception gives an empty map.
     */
    private HashMap<String, Object> getProfileFeeds(AppArticle profile, int pageNb, int itemsPerPage)
    {
        HashMap<String, Object>         mapResult;
        String                          name;
        ArrayList<String>               arrayTags;
        String[]                        res;

        mapResult = new HashMap<String, Object>();
        try
        {
            if (profile != null)
            {
                arrayTags = new ArrayList<String>();
                name = profile.getTitle();
                if (name != null)
                {
                    if (name.contains("-")) {
                        res = name.split("-");
                        name = res.length > 0 ? res[0].trim() : name;
                    }
                    name = name.replace(" ", ".");
                    arrayTags.add(name);
                }
                else
                    arrayTags = profile.getEditorialTags();
                mapResult = dataAccess.getCastNews(Configuration.FEED_SECTION.ALL, arrayTags, pageNb, itemsPerPage);
            }
        }
        catch (Exception e)
        {
        }

        return mapResult;
    }

    /**
     * Builds the tag from the title in the same way as getProfileFeeds and pairs it with the
     * entry's team value for the team news request.
     */
    private HashMap<String, Object> getTeamFeeds(AppArticle profile, int pageNb, int itemsPerPage)
    {
        HashMap<String, Object>         mapResult;
        String                          name;
        ArrayList<String>               arrayTags;
        Configuration.CONTESTANT_TEAM      team;
        String[]                        res;

        mapResult = new HashMap<String, Object>();
        try
        {
            if (profile != null)
            {
                team = profile.getTeam();
                arrayTags = new ArrayList<String>();
                name = profile.getTitle();
                if (name != null)
                {
                    if (name.contains("-")) {
                        res = name.split("-");
                        name = res.length > 0 ? res[0].trim() : name;
                    }
                    name = name.replace(" ", ".");
                    arrayTags.add(name);
                }
                else
                    arrayTags = profile.getEditorialTags();
                mapResult = dataAccess.getContestantsTeamNews(team, arrayTags, pageNb, itemsPerPage);
            }
        }
        catch (Exception e)
        {
        }

        return mapResult;
    }

    /**
     * Loads the officials list first, once, then fetches the rooms. Both run on the calling
     * thread, and an exception from the rooms fetch reaches the caller.
     */
    public HashMap<String, Object> getChatRooms()
    {
        fetchChatOfficialsIds();
        return dataAccess.getChatRooms();
    }

    /**
     * Fetches the official ids only once: it returns early while a fetch runs or once a non-empty
     * list is held. A failed fetch keeps the old value and an empty reply stores an empty list, so
     * in either case the next call tries again.
     */
    private void fetchChatOfficialsIds()
    {
        HashMap<String, Object>     mapResult;
        boolean                     success;
        ArrayList<String>           arrayIds;

        try
        {
            if (fetchingChatOfficials || (arrayChatOfficials != null && !arrayChatOfficials.isEmpty()))
                return;

            fetchingChatOfficials = true;
            mapResult = dataAccess.getChatOfficialsIds();
            success = (Boolean)mapResult.get("success");
            if (success)
            {
                arrayIds = (ArrayList<String>)mapResult.get("array");
                if (arrayIds != null)
                {
                    arrayChatOfficials = new ArrayList<String>();
                    arrayChatOfficials.addAll(arrayIds);
                }
            }
        }
        catch (Exception e)
        {
        }

        fetchingChatOfficials = false;
    }

    /**
     * Answers from the cached ids only, and returns false until fetchChatOfficialsIds has stored
     * them.
     */
    public boolean isChatOfficialIds(String id)
    {
        boolean     res;

        res = false;
        try
        {
            if (arrayChatOfficials != null && arrayChatOfficials.contains(id))
                res = true;
        }
        catch (Exception e) {
        }

        return res;
    }

    /**
     * Checks the session user's id against the officials list; if reading that id throws, the
     * answer is false.
     */
    public boolean checkChatOfficialId()
    {
        boolean     isOfficial;
        String      gigyaId;

        isOfficial = false;
        try
        {
            gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();
            isOfficial = isChatOfficialIds(gigyaId);
        }
        catch (Exception e)
        {
        }

        return isOfficial;
    }

    /**
     * Reads the user's id on the calling thread and sends the push request on a new thread, so the
     * caller does not wait. No result or failure is reported. If reading the id throws, no thread
     * is started.
     */
    public void sendOfficialPush()
    {
        try
        {
            final String       gigyaId;

            gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dataAccess.requestPerformPN(gigyaId);
                }}
            ).start();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Adds the listener unless an equal one is already present, so each listener is notified once
     * per event.
     */
    public void registerEventListener(OnDataProviderListener listener)
    {
        try
        {
            if (!arrayListeners.contains(listener))
                arrayListeners.add(listener);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Removes the listener if present; an unknown listener is ignored.
     */
    public void unregisterEventListener(OnDataProviderListener listener)
    {
        try
        {
            if (arrayListeners.contains(listener))
                arrayListeners.remove(listener);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Notifies listeners in registration order on the calling thread. If one throws, or the list
     * changes during the loop, the loop stops and later listeners miss the event; the same holds
     * for every broadcast method below.
     */
    void broadcastHomeFeedsReceived(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onHomeFeedsReceived(requestedSection, requestedEntryType, pagesLeft, arrayContent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Carries the requested section and type, which can differ from the held ones when a switch of
     * query failed.
     */
    void broadcastHomeFeedsRequestFailed(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onHomeFeedsRequestFailed(requestedSection, requestedEntryType);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sent when the server answered with no items or a zero total.
     */
    void broadcastHomeFeedsResultEmpty(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onHomeFeedsResultEmpty(requestedSection, requestedEntryType);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * arrayContent is the accumulated profile list, not only the latest page.
     */
    void broadcastProfileFeedsReceived(String profileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onProfileFeedsReceived(profileId, pagesLeft, arrayContent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * profileId is null when no profile was given.
     */
    void broadcastProfileFeedsRequestFailed(String profileId)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onProfileFeedsRequestFailed(profileId);
        }
        catch (Exception e)
        {
        }
    }

    void broadcastProfileFeedsResultEmpty(String profileId)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onProfileFeedsResultEmpty(profileId);
        }
        catch (Exception e)
        {
        }
    }

    void broadcastTeamFeedsReceived(String profileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onTeamFeedsReceived(profileId, pagesLeft, arrayContent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * profileId is null when no team entry was given.
     */
    void broadcastTeamFeedsRequestFailed(String profileId)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onTeamFeedsRequestFailed(profileId);
        }
        catch (Exception e)
        {
        }
    }

    void broadcastTeamFeedsResultEmpty(String profileId)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onTeamFeedsResultEmpty(profileId);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * arrayProfiles is null when the section has no profile URL or the fetch failed.
     */
    void broadcastProfiles(Configuration.FEED_SECTION section, ArrayList<AppArticle> arrayProfiles)
    {
        try
        {
            for (OnDataProviderListener listener : arrayListeners)
                listener.onProfilesReceived(section, arrayProfiles);
        }
        catch (Exception e)
        {
        }
    }
}
