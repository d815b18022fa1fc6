/*
 * Accumulates competition activity points locally and periodically sends them to the competition
 * server. updatePointsCount adds to the cached CompetitionPoints, caps some categories, persists
 * them through DataCacheProvider and starts a repeating sync on the app handler. Each sync
 * snapshots the pending counts into fields and sends them on a new thread via CompetitionProvider.
 * On success it subtracts the snapshot, so points added in the meantime stay pending. The
 * repeating sync stops itself once the competition user is no longer logged in.
 */
package net.drasato.xfactor.data.competition;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataCacheProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

import org.json.JSONObject;

public class CompetitionPointsManager {

    private static CompetitionPointsManager pointsHandler = null;

    public static CompetitionPointsManager getInstance() {
        if(pointsHandler == null) {
            pointsHandler = new CompetitionPointsManager();
        }
        return pointsHandler;
    }

    /**
     * True while a score request is in flight. It is read on the handler thread and written on the
     * sync thread, hence volatile. syncPoints returns early while it is set.
     */
    volatile boolean isSyncExecuting = false;
    boolean isSyncScheduled = false;

    /**
     * Snapshot of the counts being sent by the current sync. clearUpdatedPoints subtracts them on
     * success, and clearSentValues zeroes them after every response.
     */
    long sharing = 0;
    long commenting = 0;
    long chatting = 0;
    long others = 0;

    /**
     * Points earned but not yet confirmed by the server. They are loaded from the cache in the
     * constructor and written back after each change.
     */
    CompetitionPoints unupdatedPoints;

    /**
     * Upper bounds on pending sharing, commenting and chatting points between syncs; others has no
     * cap.
     */
    final long limitSharing = 1;
    final long limitCommenting = 1;
    final long limitChatting = 5;

    private CompetitionPointsManager(){
        Configuration.displayInfoLog("CompetitionPointsManager", "Singleton created");
        getCachedValues();
    }

    private Runnable syncRunnable = new Runnable() {
        public void run() {
            try {
                Configuration.displayInfoLog("CompetitionPointsManager", "syncRunnable executing, isSyncScheduled=" + isSyncScheduled + ", isCompetitionUserLoggedIn=" + isCompetitionUserLoggedIn());

                // Re-posts itself every POINTS_SYNC_SCHEDULE while scheduled and logged in.
                // Otherwise it clears the schedule flag and pending callbacks, so the loop ends on
                // logout.
                if(isSyncScheduled && isCompetitionUserLoggedIn()){
                    syncPoints();
                    Configuration.getAppHandler().postDelayed(syncRunnable, Configuration.POINTS_SYNC_SCHEDULE);
                    return;
                }

                stopScheduledSync();

            }catch(Exception e) {

            }
        }
    };

    private void startScheduledSync(){
        Configuration.displayInfoLog("CompetitionPointsManager", "startScheduledSync called");
        try {
            // The flag keeps a second call from posting another copy of the runnable. The first
            // run happens as soon as the handler processes the post.
            if (!isSyncScheduled && isCompetitionUserLoggedIn()){
                Configuration.getAppHandler().post(syncRunnable);
                isSyncScheduled = true;
            }
        }catch(Exception e){

        }
    }

    public void stopScheduledSync(){
        Configuration.displayInfoLog("CompetitionPointsManager", "stopScheduledSync called");
        try {
            isSyncScheduled = false;
            Configuration.getAppHandler().removeCallbacks(syncRunnable);

        }catch(Exception e) {

        }
    }

    private boolean isCompetitionUserLoggedIn(){
        return UserSessionManager.getInstance().isCompetitionUserLoggedIn();
    }

    /**
     * Synchronized with clearUpdatedPoints, so an addition and a post-sync subtraction never
     * interleave on unupdatedPoints. Calls made while no competition user is logged in are
     * dropped, not queued.
     */
    public synchronized void updatePointsCount(Configuration.POINTS_UPDATE_TYPE type, int count){
        Configuration.displayInfoLog("CompetitionPointsManager", "updatePointsCount: type=" + type.toString() + ", count=" + count);
        try{
            if(!isCompetitionUserLoggedIn()){
                Configuration.displayInfoLog("CompetitionPointsManager", "updatePointsCount cancelled (competition user not logged in)");
                return;
            }

            switch(type){
                case CHATTING:
                    unupdatedPoints.setChatting(unupdatedPoints.getChatting() + count);
                    break;
                case SHARING:
                    unupdatedPoints.setSharing(unupdatedPoints.getSharing() + count);
                    break;
                case COMMENTING:
                    unupdatedPoints.setCommenting(unupdatedPoints.getCommenting() + count);
                    break;
                case OTHERS:
                    unupdatedPoints.setOthers(unupdatedPoints.getOthers() + count);
                    break;
            }

            // Capping happens before persisting, so the cache never holds more than the limits.
            checkPointsLimit();
            updateCachedValues();
            startScheduledSync();

        }catch(Exception e){

        }
    }

    /**
     * Clamps values down to the limits, e.g. pending chatting 7 becomes 5; values at or below a
     * limit are untouched.
     */
    private void checkPointsLimit(){
        try {
            if (unupdatedPoints.getChatting() > limitChatting) {
                unupdatedPoints.setChatting(limitChatting);
            }
            if (unupdatedPoints.getCommenting() > limitCommenting) {
                unupdatedPoints.setCommenting(limitCommenting);
            }
            if (unupdatedPoints.getSharing() > limitSharing) {
                unupdatedPoints.setSharing(limitSharing);
            }

        } catch(Exception e){

        }
    }

    private void syncPoints(){

        Configuration.displayInfoLog("CompetitionPointsManager", "syncPoints called");

        if(!UserSessionManager.getInstance().isCompetitionUserLoggedIn()){
            return;
        }

        if(isSyncExecuting){
            return;
        }

        sharing = unupdatedPoints.getSharing();
        commenting = unupdatedPoints.getCommenting();
        chatting = unupdatedPoints.getChatting();
        others = unupdatedPoints.getOthers();

        // When nothing is pending no request is made; the snapshot fields still hold these zeros.
        if(sharing + commenting + chatting + others == 0){
            Configuration.displayInfoLog("CompetitionPointsManager", "syncPoints ended, no points to sync");
            return;
        }

        final String gigyaId = UserSessionManager.getInstance().getCompetitionUser().getGigyaId();
        isSyncExecuting = true;

        Configuration.displayInfoLog("CompetitionPointsManager", "sync sent");

        // updateUserScore blocks until the server answers and calls competitionProviderListener on
        // this thread before returning. So the snapshot is cleared before isSyncExecuting drops
        // and a later sync can start.
        new Thread(new Runnable() {
            public void run() {
                CompetitionProvider.getInstance().updateUserScore(gigyaId,
                        sharing,
                        commenting,
                        chatting,
                        others,
                        competitionProviderListener);

                isSyncExecuting = false;
            }
        }).start();
    }

    /**
     * Subtracts the sent snapshot instead of zeroing, so points added during the request survive.
     * For example, others pending 5 with a snapshot of 3 leaves 2 for the next sync. The result is
     * persisted.
     */
    private synchronized void clearUpdatedPoints(){
        try {
            long originalSharing = unupdatedPoints.getSharing();
            long originalCommenting = unupdatedPoints.getCommenting();
            long originalChatting = unupdatedPoints.getChatting();
            long originalOthers = unupdatedPoints.getOthers();

            long newSharing = originalSharing - sharing;
            long newCommenting = originalCommenting - commenting;
            long newChatting = originalChatting - chatting;
            long newOthers = originalOthers - others;

            unupdatedPoints.setSharing(newSharing);
            unupdatedPoints.setCommenting(newCommenting);
            unupdatedPoints.setChatting(newChatting);
            unupdatedPoints.setOthers(newOthers);

            updateCachedValues();

        }catch(Exception e) {

        }
    }

    void clearSentValues(){
        sharing = 0;
        commenting = 0;
        chatting = 0;
        others = 0;
    }

    OnCompetitionProviderListener competitionProviderListener = new OnCompetitionProviderListener() {

        @Override
        public void onCurrentAppUserReceived(boolean success, boolean isRegistered, CompetitionUser user) {

        }

        @Override
        public void onUserReceived(boolean success, String gigyaId, CompetitionUser user) {

        }

        @Override
        public void onUserScoreReceived(boolean success, String gigyaId, CompetitionScore score) {

        }

        @Override
        public void onUserScoreUpdated(boolean success, String gigyaId, CompetitionScore score) {
            Configuration.displayInfoLog("CompetitionPointsManager", "sync success: " + success);

            // Pending points are reduced only on success; on failure they remain for the next
            // scheduled run. The snapshot is cleared either way.
            if(success) {
                clearUpdatedPoints();
            }

            clearSentValues();
        }
    };

    private void updateCachedValues(){
        Configuration.displayInfoLog("CompetitionPointsManager", "updateCachedValues: " + unupdatedPoints.getJsonString());
        DataCacheProvider.getInstance().storeUnupdatedPoints(unupdatedPoints);
    }

    /**
     * Falls back to an empty CompetitionPoints when nothing is cached, so unupdatedPoints is
     * non-null after construction.
     */
    private void getCachedValues(){
        unupdatedPoints = DataCacheProvider.getInstance().getUnupdatedPoints();
        if (unupdatedPoints == null)
            unupdatedPoints = new CompetitionPoints(new JSONObject());
        Configuration.displayInfoLog("CompetitionPointsManager", "getCachedValues: " + unupdatedPoints.getJsonString());
    }
}
